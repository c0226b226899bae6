/*
 * The result of GroupInfoGetUserMaxGroupCidByQid, holding the gcid as a String that is empty by
 * default.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

public class UserMaxGroupCidInfo extends GeneralInfo {
	private static final long serialVersionUID = 5333879302697025702L;

	public String gcid = "";
}
