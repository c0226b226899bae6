/*
 * Pairs the inherited GeneralInfo fields with a list of ShareNode entries that starts empty, not
 * null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.util.ArrayList;

//分享文件的列表信息
public class ShareNodeInfo extends GeneralInfo
{
	private static final long serialVersionUID = -8521668553787905287L;
	
	public ArrayList<ShareNode> nodelist = new ArrayList<ShareNode>();
}
