/*
 * A serializable entry for one node in a group file listing, held by GroupFileInfoList.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import java.io.Serializable;

public class GroupFileInfo  implements Serializable { 

	private static final long serialVersionUID = -1370857565047995580L;

	/** 节点id */
	public String	nid			= "";
	/** 所属群组id */
	public String	gid			= "";
	public String	qid			= "";
	
	/**  父节点id */
	public String	pid			= "";
	/** 名称 */ 
	public String	name		= "";
	/**类型 */
	public int		type		= 0;
	/**文件大小  */
	public long		count_size 	= 0;
	/**状态 */
	public int		status		= 0;
	/**创建时间   */
	public long		create_time	= 0;
	/** 修改时间 */
	public long		modify_time	= 0;
	/**文件属性 */
	public int		attribute	= 0;
	/**文件hash值*/
	public String	file_hash	= "";
	/**文件版本号 */
	public int 		version		= 0;
	/**文件最后修改时间*/
	public String	mtime		= "";
	/**
	 * The time fields are mixed: create_time and modify_time are longs, while mtime is a String.
	 */
	public String	scid		= "";
	/**分类id*/
	public int 		file_category	= -1;
	/**文件创建者名字*/
	public String	user_name	= "";
	/** 文件下载次数 */
	public long download_count = 0;
	public long dump_count = 0;
	
	/** 备注 */
	public String remark = "";
	/** 用户在所属群组的权限角色 */
	public String user_role = "";
	
	/** 节点是否被锁住 */
	public boolean node_lock = false;

	/**
	 * Defaults to false, like node_lock.
	 */
	public boolean check_dir = false;
}
