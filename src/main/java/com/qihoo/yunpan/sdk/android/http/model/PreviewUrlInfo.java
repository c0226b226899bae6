/*
 * Reply mapping nid values to preview URLs; the map is null until a parser sets it.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.util.Map;

//预览地址信息
public class PreviewUrlInfo extends GeneralInfo
{
	private static final long serialVersionUID = 6538701963515336646L;
	
	public Map<String, String> urls = null; //nid到预览地址
}
