/*
 * Reward for finishing a task, as extra space and experience; both are zero until set.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//完成任务返回的奖励信息
public class CommonTaskInfo extends GeneralInfo
{
	private static final long serialVersionUID = -4831309785919849700L;
	
	public long reward_size = 0; //奖励空间
	public long reward_exp = 0; //奖励经验
}
