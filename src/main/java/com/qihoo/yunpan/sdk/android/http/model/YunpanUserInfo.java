/*
 * Groups one user's center, config and login replies in one object; all three start null.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//当前用户的全部信息
public class YunpanUserInfo
{
	public UserCenterInfo center = null;
	public YunpanUserConfig config = null;
	public UserLoginInfo loginInfo = null;
}
