/*
 * Holds a user level reply: a Data object, created up front, with the current and next level,
 * experience counts and an upgrade progress value.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//用户等级信息
public class UserLevelInfo extends GeneralInfo
{
	private static final long serialVersionUID = -3674433817978107521L;
	
	public Data data = new Data();
	public class Data
	{
		public int level = 0; //当前等级
		public int nextlevel = 0; //下一等级
		public long exp = 0;
		public long nextexp = 0;
		public long current_level_minexp = 0;
		public long upgrade_exp = 0;
		public int upgrade_progress = 0;
	}
}
