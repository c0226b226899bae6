/*
 * Login reply whose data holds the qid and token. Both the outer and nested types are
 * serializable, so the login can be stored as one object.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//云盘登录信息
public class UserLoginInfo extends GeneralInfo implements Serializable
{
	private static final long serialVersionUID = 2785594934908226851L;
	
	public Data data = new Data();
	
	public class Data implements Serializable
	{
		private static final long serialVersionUID = 6955158859096018731L;
		
		public String qid = null;
		public String token = null;
	}
}
