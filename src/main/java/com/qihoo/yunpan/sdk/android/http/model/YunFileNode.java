/*
 * Reply carrying one YunFile in data, which is null until set.
 */
package com.qihoo.yunpan.sdk.android.http.model;

//文件节点信息
public class YunFileNode extends GeneralInfo
{
	private static final long serialVersionUID = -1596880660205365132L;
	
	public YunFile data = null;
}
