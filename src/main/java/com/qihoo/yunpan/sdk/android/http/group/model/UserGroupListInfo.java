/*
 * The result of GroupInfoGetUserGroupList; grouplist starts empty, not null, so it can be iterated
 * even when errno reports a failure.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

import java.util.ArrayList;

public class UserGroupListInfo extends GeneralInfo { 
	
	private static final long serialVersionUID = 4353303527340199721L;
	public ArrayList<GroupInfo> grouplist = new ArrayList<GroupInfo>();
}
