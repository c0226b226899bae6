/*
 * Single-method callback that receives each YunpanSDKMessage, such as the block results from
 * UploadBlockTask.
 */
package com.qihoo.yunpan.sdk.android.model;

//回调函数的消息接口
public interface IYunpanMessage
{
	void onNewMessage(YunpanSDKMessage message);
}
