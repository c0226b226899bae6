package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//分享的文件信息
public class ShareNode implements Serializable
{
	private static final long serialVersionUID = -7411898832050757758L;
	
	public String qid = "";  //创建人ID
	public String sid = "";  //分享者ID
	public String nid = "";  //文件资源ID
	public String pid = "";  //父目录ID
	public String scid = ""; //文件加密鉴权给下载服务器使用
	public String name = ""; //文件名称
	public String type = ""; //资源类型
	public String file_hash = ""; //文件内容哈希(目录为空)
	public String create_time = ""; //创建日期(目录只有创建日期)
	/**
	 * Sizes are long so that files over the int range still fit.
	 */
	public long count_size = 0;//文件大小或目录容量
	public String status = ""; //文件状态=0 和分享列表实际的status共同作用
	public String file_category = ""; //file_category文件大类(目录为空,例文档)
	public String server_time = ""; //服务器当前时间
	/**
	 * The flag is an int, not a boolean, and starts at 0.
	 */
	public int is_check = 0; //选中
}
