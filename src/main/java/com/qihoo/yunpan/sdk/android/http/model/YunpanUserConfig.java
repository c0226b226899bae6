/*
 * Per-user service address reply. Each of the five Url fields pairs an http and an https address
 * and exists from construction. jsonStr keeps the raw reply text, and the nested Url is
 * serializable too.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//用户配置(服务地址)
public class YunpanUserConfig extends GeneralInfo implements Serializable
{
	private static final long serialVersionUID = 6679502432142899922L;
	
	public String jsonStr = null; //返回的原始内容
	public String cid = null;
	
	public Url api_url = new Url();
	public Url up_url = new Url();
	public Url dl_url = new Url();
	public Url q_url = new Url();
	public Url wapi_url = new Url();
	
	public class Url implements Serializable
	{
		private static final long serialVersionUID = 1486995266448140601L;
		
		public String http = null;
		public String https = null;
	}
}
