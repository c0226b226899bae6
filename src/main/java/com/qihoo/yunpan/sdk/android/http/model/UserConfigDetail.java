/*
 * Holds a user config reply: data, null until set, has a cid and two Addr groups, each with five
 * lists of Info entries pairing an http and an https address.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.util.List;

//GetUserConfigAction返回的用户配置结构信息
public class UserConfigDetail extends GeneralInfo
{
	private static final long serialVersionUID = -6906958125115938915L;
	
	public Data data;

	public class Data
	{
		public String cid = "";
		public Addr addr;
		public Addr proxy;
	}

	public class Addr
	{
		public List<Info> up;
		public List<Info> dl;
		public List<Info> api;
		public List<Info> q;
		public List<Info> wapi;
	}

	public class Info
	{
		public String http;
		public String https;
	}
}
