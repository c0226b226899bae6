/*
 * A serializable summary of one group as it appears in a user's group list.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import java.io.Serializable;

public class GroupInfo implements Serializable {
	
	private static final long serialVersionUID = 7536994064932186513L;
	 
	public String	cid				= "";
	public String	gid				= "";
	public String	cqid			= "";
	public String	name			= "";
	public String   logo			= "";
	public String   ctime			= "";
	public String   mtime			= "";
	public String	remark			= "";
	public String	code			= "";
	public String	banner			= "";
	public String	category_id		= "";
	public String	uname			= "";
	public String   show_type		= "";
	/**
	 * The int and long fields have no initializer and default to 0, while the String fields
	 * default to empty.
	 */
	public int 		status;
	public int 		classid;
	public String	attorn_time		= "";
	public int 		user_count;
	public int 		user_role;
	public long 	add_group_time;
}
