/*
 * Pairs a group download result with download metadata in one serializable holder; both references
 * start as null.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;

import java.io.Serializable;

public class GroupFileDownloadCacheInfo implements Serializable {

	private static final long serialVersionUID = -1187088844907239248L;
	
	/**
	 * Java serialization of this holder succeeds only if each object it references is also
	 * serializable.
	 */
	public GroupDownloadFileInfo downloadInfo = null;
	public DownloadGetMetaInfo downloadMetaInfo = null;
}
