/*
 * Upload-block reply whose nested data, created up front, holds an interval value as a string.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//上传块返回的信息
public class UploadBlockInfo extends GeneralInfo
{
	private static final long serialVersionUID = -4608107041132772416L;
	
	public Data data = new Data();
	
	public class Data
	{
		public String interval = null;
	}
}
