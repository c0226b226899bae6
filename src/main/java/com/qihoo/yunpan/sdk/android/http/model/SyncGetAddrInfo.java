/*
 * Upload-address reply. Its nested data, created up front, gives the upload and proxy addresses
 * and whether the file already exists (found equal to 1).
 */
package com.qihoo.yunpan.sdk.android.http.model;

//获取上传地址返回的信息
public class SyncGetAddrInfo extends GeneralInfo
{
	private static final long serialVersionUID = -8290678363339258085L;
	
	public Data data = new Data();
	
	public class Data
	{
		public String autoCommit = null;
		public String tk = null;
		public String up = null; //上传地址
		public String proxy = null; //代理上传地址
		public String ver = null;
		public int found = 0; //1为文件已存在
		public YunFile file = null;
	}
}
