/*
 * Holds the result of creating a share link: the inherited GeneralInfo fields plus a Data object
 * with the share's ids, counters, short link, password, deadline and file details.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//创建秒传链接返回的数据
public class LinkCreateFileData extends GeneralInfo implements Serializable
{
	private static final long serialVersionUID = 6810313361649336927L;
	
	/**
	 * Created up front, so data is not null unless replaced; its ints start at -1 or 0 and its
	 * strings start empty.
	 */
	public Data data = new Data();
	
	public class Data implements Serializable
	{
		private static final long serialVersionUID = 5565621190632901552L;
		
		public int type = -1; //1为文件
		public int node_count = 0; //文件数量包含子目录
		public int visit_count = 0;//访问
		public int download_count = 0;//下载
		public int save_count = 0; //保存
		
		public int status = -1; //正常=1,删除=0,不正常=-1
		public String sid = ""; //分享id
		public String qid = ""; //用户id
		public String shorturl = ""; //短链接
		public String first_nid = ""; //第一个分享的文件NID
		public String first_scid = ""; //第一个分享的文件鉴权md5
		public String nids_md5 = ""; //nid_list的md5
		
		public String password = ""; //分享设置的密码
		public String deadline = ""; //截止时间
		public String create_time = "";//创建时间
		public String url = ""; //分享文件的下载地址
		public String basename = "";//分享文件的文件名
		
		public String name = ""; //分享的名称
	}
}
