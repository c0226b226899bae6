/*
 * Download-info reply. data.file_info lists the files and starts empty, while downloadInfo holds
 * the one chosen file. The outer and nested types are serializable so they can be cached.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//获取下载信息返回的信息
public class SyncGetDownloadInfo extends GeneralInfo implements Serializable
{
	private static final long serialVersionUID = 3792899903649955329L;
	
	public Data data = new Data();
	
	public class Data implements Serializable
	{
		private static final long serialVersionUID = 2676276586060231324L;
		
		public List<DownloadFileInfo> file_info = new ArrayList<DownloadFileInfo>();
	}
	
	public DownloadFileInfo downloadInfo = null; //要下载的文件
}
