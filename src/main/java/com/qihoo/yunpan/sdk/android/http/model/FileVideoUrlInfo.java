/*
 * Reply carrying a video file's play URL, which is null until set.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//视频文件的播放地址
public class FileVideoUrlInfo extends GeneralInfo
{
	private static final long serialVersionUID = -3852462554029813063L;
	
	public String url = null; //播放地址
}
