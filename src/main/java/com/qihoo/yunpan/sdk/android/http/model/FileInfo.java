/*
 * Reply carrying one YunFile in data, which is null until filled.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//文件信息
public class FileInfo extends GeneralInfo
{
	private static final long serialVersionUID = -2663689230036386041L;
	
	public YunFile data = null;
}
