/*
 * File-listing reply. data and its node_list are created up front, so a reply that has not been
 * filled reads as an empty list.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.util.ArrayList;
import java.util.List;

//文件列表
public class FileNodeList extends GeneralInfo
{
	private static final long serialVersionUID = -1558976599164755058L;
	
	public Data data = new Data();
	
	public class Data
	{
		public String update_key = null;
		public List<YunFile> node_list = new ArrayList<YunFile>(); //文件列表
	}
}
