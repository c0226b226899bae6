/*
 * The result of a group file listing: the entries, flags for the current directory, and a total,
 * defaulting to an empty list, false and zero.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

import java.util.ArrayList;

public class GroupFileInfoList extends GeneralInfo {
	
	private static final long serialVersionUID = 7773667831351351014L;

	public ArrayList<GroupFileInfo> groupFilelist = new ArrayList<GroupFileInfo>();
	public boolean curr_dir_is_lock = false;
	public boolean curr_dir_is_check = false;
	public long total = 0;
}
