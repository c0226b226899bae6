/*
 * A serializable record for one group announcement; every field, the times included, is a String
 * that defaults to empty.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import java.io.Serializable;

public class GroupAnnouncement implements Serializable {
	private static final long serialVersionUID = -5106851336901979010L;
	
	public String	id			= "";
	public String	gid			= "";
	public String	cqid		= "";
	public String	mqid		= "";
	public String	content		= "";
	public String	ctime		= "";
	public String	mtime		= "";
}
