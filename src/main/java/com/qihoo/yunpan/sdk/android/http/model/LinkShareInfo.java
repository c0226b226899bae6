package com.qihoo.yunpan.sdk.android.http.model;

//公开连接分享详情中的分享信息
public class LinkShareInfo extends GeneralInfo
{
	private static final long serialVersionUID = 7299512611164392155L;
	
	/**
	 * This starts null, so check it before reading.
	 */
	public ShareInfo shareInfo = null;
}
