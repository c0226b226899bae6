/*
 * Describes one download block by hash, index, size and byte offset; it is serializable as part of
 * the cached download state.
 */
package com.qihoo.yunpan.sdk.android.http.model;

import java.io.Serializable;

//下载文件的块信息
public class BlockInfo implements Serializable
{
	private static final long serialVersionUID = -4448805620942624348L;
	
	public String bhash = null; //块的hash
	public String bidx = null; //块的idx
	public String dt = null;
	public long bsize = 0; //块大小
	public long boffset = 0; //块偏移量
}
