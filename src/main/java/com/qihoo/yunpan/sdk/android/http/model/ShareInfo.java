package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//公开连接分享详情中的分享信息
public class ShareInfo implements Serializable
{
	private static final long serialVersionUID = 3583337187617825186L;
	
	public String sid = ""; //分享id
	public String qid = ""; //用户id
	public String shorturl = ""; //短链接
	/**
	 * type and status are strings here but ints in LinkCreateFileData.Data, so compare them as
	 * text, e.g. "1".
	 */
	public String type = ""; //分享类型(aplus_app={1:免安装的wap应用,2:应用(android),3:应用(ios),4:游戏(android),5:游戏(ios)},其他={1:文件,2:目录,3:相册,4:图集,5:文章,6:个人文件，隐藏的分享}
	public String title = ""; //分享标题 
	public String first_nid = ""; //第一个分享的文件NID
	public String first_scid = ""; //第一个分享的文件鉴权md5
	public int node_count = 0; //文件数量包含子目录
	public String nids_md5 = ""; //nid_list的md5
	
	public String password = ""; //分享设置的密码
	public int visit_count = 0; //分享的访问
	public int download_count = 0; //分享的下载
	public int save_count = 0; //分享的保存次数
	public String status = ""; //正常=1,删除=0,不正常=-1
	public String deadline = ""; //截止时间
	
	public String create_time= ""; //创建时间
	public String mtime = ""; //修改时间
	public String username = ""; //用户别名
	public String sharename = ""; //分享者邮箱
	public String showurl = "";  //分享的显示
}
