/*
 * Upload-commit reply. Its nested data is created up front and carries the version and the
 * committed file as a YunFile.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//上传提交返回的信息
public class UploadCommitInfo extends GeneralInfo
{
	private static final long serialVersionUID = 7386937888138647492L;
	
	public Data data = new Data();
	
	public class Data
	{
		public String ver = null;
		public String tk = null;
		public String autoCommit = null;
		public YunFile file = null;
	}
}
