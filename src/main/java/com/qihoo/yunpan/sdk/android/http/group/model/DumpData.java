/*
 * Holds one entry of a dump error list: the common result fields plus old_nid, which is empty by
 * default.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

public class DumpData extends GeneralInfo {
	private static final long serialVersionUID = -3021859936485341975L;

	public String old_nid = "";
}
