/*
 * Captcha result holding the image as a Bitmap, beside the inherited errno and errmsg.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import android.graphics.Bitmap;

//验证码信息
public class CaptchaInfo extends GeneralInfo
{
	private static final long serialVersionUID = 7744636192582816557L;
	
	public Bitmap captcha = null; //验证码图片
	public String sc = null;
}
