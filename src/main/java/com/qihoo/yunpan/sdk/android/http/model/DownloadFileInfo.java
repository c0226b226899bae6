/*
 * One downloadable file as the server lists it. Every field, including size and times, is a
 * string, and the class is serializable so it can be cached to resume a download.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//下载文件的信息
public class DownloadFileInfo implements Serializable
{
	private static final long serialVersionUID = -3360704417152580297L;
	
	public String fpath = null;
	public String ver = null;
	public String ctime = null;
	public String mtime = null;
	public String fsize = null;
	public String fhash = null;
	public String nid = null;
	public String dt = null;
	public String url = null;
	public String proxy = null;
}
