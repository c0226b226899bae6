/*
 * A result of node updates: node_list starts empty, retnum and offset_time start at zero, and
 * has_next starts as false.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

import java.util.ArrayList;

public class GroupUpdateFileInfo extends GeneralInfo {
	
	private static final long serialVersionUID = 8711362130824473043L;
	
	public ArrayList<GroupUpdateFile> node_list = new ArrayList<GroupUpdateFile>();
	public long retnum = 0;
	public long offset_time = 0;
	public boolean has_next = false;
}
