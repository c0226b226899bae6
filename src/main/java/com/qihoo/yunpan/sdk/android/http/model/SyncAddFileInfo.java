/*
 * Add-file reply whose nested data is created up front. Its file stays null and found stays 0
 * until a parser fills them.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//添加文件返回的信息
public class SyncAddFileInfo extends GeneralInfo
{
	private static final long serialVersionUID = 196398875386999383L;
	
	public Data data = new Data();
	
	public class Data
	{
		public String autoCommit = null;
		public String tk = null;
		public String up = null;
		public String ver = null;
		public int found = 0;
		public YunFile file = null;
	}
}
