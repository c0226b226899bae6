/*
 * Result of an image request, holding a Bitmap and a preview flag beside the inherited errno and
 * errmsg.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import android.graphics.Bitmap;

//图片请求返回的信息
public class BitmapInfo extends GeneralInfo
{
	private static final long serialVersionUID = -447894228797442635L;
	
	public Bitmap bt = null; //图片
	public boolean preview = false; //是否为预览图
}
