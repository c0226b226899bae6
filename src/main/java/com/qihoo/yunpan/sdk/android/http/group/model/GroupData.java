/*
 * Serializable details of a single group, held by GroupDataInfo.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupData implements Serializable {

	private static final long serialVersionUID = 8932017037257820790L;
	
	public String	cid				= "";
	public String	gid				= "";
	public String	cqid			= "";
	public String	name			= "";
	public String	logo			= "";
	public String	ctime			= "";
	public String	mtime			= "";
	public String	remark			= "";
	/**
	 * status, user_count and is_allow_join have no initializer, so they default to 0.
	 */
	public int		status;
	public String	category_id		= "";
	public String	attorn_time		= "";
	public int 		user_count;
	public String	type			= "";
	public int 		is_allow_join;
	public String	create_user_name= "";
	/**
	 * Both nested values start non-null, so readers can iterate announcements or read sizes
	 * without null checks.
	 */
	public ArrayList<GroupAnnouncement> announcement = new ArrayList<GroupAnnouncement>();
	public GroupAttribute fs_attribute = new GroupAttribute();
}
