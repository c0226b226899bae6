/*
 * Meta-data reply for a download: errno and errmsg, plus the file's block layout in data, which is
 * null until set.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//下载文件的元信息
public class DownloadGetMetaInfo extends GeneralInfo implements Serializable
{
	private static final long serialVersionUID = 8408702391909499125L;
	
	public DownloadMetaData data = null;
}
