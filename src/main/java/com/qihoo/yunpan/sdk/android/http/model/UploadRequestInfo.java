/*
 * Upload-request reply with a block total and a block list. block_info is null, not empty, until a
 * parser sets it.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.util.List;

//请求上传返回的信息
public class UploadRequestInfo extends GeneralInfo
{
	private static final long serialVersionUID = 277227760637561870L;
	
	public Data data = new Data();
	
	public class Data
	{
		public int btotal = 0; //块总数
		public String tid = null;
		public List<UploadBlock> block_info = null; //块信息
	}
}
