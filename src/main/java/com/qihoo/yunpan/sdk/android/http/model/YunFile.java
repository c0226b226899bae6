/*
 * One file or folder entry from the server: ids, name, hash, thumbnail and preview fields, counts,
 * flags and times. mtime is a string while create_time and modify_time are longs, and numbers
 * default to 0.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//云盘文件节点
public class YunFile implements Serializable
{
	private static final long serialVersionUID = -4430287759560750169L;
	
	public String nid = null;
	public String qid = null;
	public String pid = null;
	public String name = null;
	public String file_hash = null;
	public String mtime = null;
	public String scid = null;
	public String thumb = null;
	public String preview = null;
	public String nv = null;
	public int type = 0;
	public int status = 0;
	public int attribute = 0;
	public int favorite = 0;
	public int version = 0;
	public int file_category = 0;
	public long count_size = 0;
	public long create_time = 0;
	public long modify_time = 0;
}
