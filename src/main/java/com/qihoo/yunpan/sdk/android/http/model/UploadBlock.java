/*
 * Carries one block record from the rapid upload reply: ids, a status, and the size, offset, hash
 * and index of a block to send.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//rapid/upload接口返回的块信息结构体  
public class UploadBlock implements Serializable
{
	private static final long serialVersionUID = -8732637778837558038L;
	
	public String qid;
	public String tid;
							// string    TID，需快速上传时保存到本地返回给前端用来查询进度
	public int status; //0    SHA1匹配成功，秒传结束
							// 1    断点续传，上传未完成                                                      
	
	public int state;
	public int found; //是否有需要发送的块
	public long bsize; //块大小
	public long boffset; //块偏移量
	public String bhash; //FileHash
	public int bidx; //块的idx
}
