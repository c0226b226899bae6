/*
 * Create-folder reply whose data holds the new folder as a YunFile.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//创建目录返回的信息
public class FileCreateDirInfo extends GeneralInfo
{
	private static final long serialVersionUID = 6492811120796241591L;
	
	public YunFile data = null; //新建的目录
}
