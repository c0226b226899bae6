/*
 * User-center login reply. The user field is created at construction, and the whole object is
 * serializable.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//用户中心登录信息
public class UserCenterInfo extends GeneralInfo implements Serializable
{
	private static final long serialVersionUID = -3513482474903633221L;
	
	public String Q = null;
	public String T = null;
	public UserInfo user = new UserInfo();
}
