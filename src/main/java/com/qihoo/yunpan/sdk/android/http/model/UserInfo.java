/*
 * Serializable holder of a user's qid, which is null until set.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//用户信息
public class UserInfo implements Serializable
{
	private static final long serialVersionUID = 3475070368270952216L;
	
	public String qid = null; //用户id
}
