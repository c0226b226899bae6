/*
 * File meta-data for a download: block count, size, times and version, all as strings. It also
 * holds a BlockInfo list that starts empty rather than null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//下载文件的元数据
public class DownloadMetaData implements Serializable
{
	private static final long serialVersionUID = 608422002411014391L;
	
	public String btotal = null;
	public String fsize = null;
	public String fctime = null;
	public String fmtime = null;
	public String ver = null;
	public List<BlockInfo> block_info = new ArrayList<BlockInfo>(); //块信息
}
