/*
 * State saved to resume a download: the download-info reply and its block meta-data. Both are
 * serializable, so the pair can be written out with SerializeUtil.
 */
package com.qihoo.yunpan.sdk.android.model;

import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetDownloadInfo;

import java.io.Serializable;

//断点续传保存的下载信息
public class DownloadCacheInfo implements Serializable
{
	private static final long serialVersionUID = 4518373307623452711L;
	
	public SyncGetDownloadInfo downloadInfo = null;
	public DownloadGetMetaInfo downloadMetaInfo = null;
}
