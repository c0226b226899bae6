/*
 * A result carrying a URL and a file name, both empty by default.
 */
package com.qihoo.yunpan.sdk.android.http.group.model;

import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

public class GroupVideoFileUrlInfo extends GeneralInfo {
	private static final long serialVersionUID = -5202471265180496357L;

	public String   url 	  = "";
	public String   file_name = "";
}
