/*
 * Account-detail reply. Its data, created up front, holds level, login history, space figures
 * (used, total and initial size), limits and profile strings. Numbers default to 0 and strings to
 * null until filled.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//用户详细信息
public class UserDetail extends GeneralInfo
{
	private static final long serialVersionUID = -7828751223810122063L;
	
	public Data data = new Data();
	
	public class Data
	{
		public int level = 0;
		public String qid = null;
		public long last_login_time = 0;
		public String last_login_ip = null;
		public long login_count = 0;
		public long max_file_size = 0;
		public long count_node = 0;
		public long used_size = 0;
		public long total_size = 0;
		public long ver = 0;
		public String status = null;
		public long init_size = 0;
		public String image_url = null; //头像地址
		public String nickName = null;
		public String userName = null;
	}
}
