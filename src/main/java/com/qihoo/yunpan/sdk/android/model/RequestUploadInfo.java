/*
 * Collects a file's block list, overall hash and block count, and writes them by hand as the JSON
 * body for the rapid upload check.
 */
package com.qihoo.yunpan.sdk.android.model;

import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//保存跟RequestActionUpload相关的参数信息
public class RequestUploadInfo implements Serializable
{
	private static final long serialVersionUID = 7558839156068645322L;
	
	public String fileHash = "";
	public long totalblock = 0;
	public List<BlockInfo> block_info = new ArrayList<BlockInfo>();

	/**
	 * 转换成用于请求秒传检测接口的Json格式
	 * 
	 * @return
	 */
	public String toJson()
	{
		StringBuffer sbJson = new StringBuffer("");

		sbJson.append("{");
		try
		{
			boolean bHaveInfo = false;
			// With a null or empty list the block_info key is left out, giving just
			// {"fileHash":"...","totalblock":0}.
			if (this.block_info != null && !this.block_info.isEmpty())
			{
				int length = block_info.size();
				
				sbJson.append("\"block_info\":[");
				for (int i = 0; i < length; i++)
				{
					BlockInfo block = block_info.get(i);
					if (block == null)
					{
						continue;
					}

					if (i > 0)
					{
						sbJson.append(",");
					}

					sbJson.append("{");

					// bHaveInfo is reset for each block so commas only separate fields inside one
					// object; e.g. a block gives
					// {"bhash":"h","bidx":"1","bsize":524288,"boffset":0}, with bidx quoted and
					// the sizes bare.
					bHaveInfo = false;
					if (block.bhash != null)
					{
						if (bHaveInfo)
						{
							sbJson.append(",");
						}
						sbJson.append("\"bhash\":\"" + block.bhash + "\"");
						bHaveInfo = true;
					}

					if (block.bidx != null)
					{
						if (bHaveInfo)
						{
							sbJson.append(",");
						}
						sbJson.append("\"bidx\":\"" + block.bidx + "\"");
						bHaveInfo = true;
					}

					if (block.dt != null)
					{
						if (bHaveInfo)
						{
							sbJson.append(",");
						}
						sbJson.append("\"dt\":\"" + block.dt + "\"");
						bHaveInfo = true;
					}

					// Negative sizes and offsets are left out of the block object.
					if (block.bsize >= 0)
					{
						if (bHaveInfo)
						{
							sbJson.append(",");
						}
						sbJson.append("\"bsize\":" + block.bsize);
						bHaveInfo = true;
					}

					if (block.boffset >= 0)
					{
						if (bHaveInfo)
						{
							sbJson.append(",");
						}
						sbJson.append("\"boffset\":" + block.boffset);
						bHaveInfo = true;
					}
					sbJson.append("}");
				}
				// The trailing comma is needed because fileHash always follows.
				sbJson.append("],");
			}

			sbJson.append("\"fileHash\":\"" + this.fileHash + "\",");
			sbJson.append("\"totalblock\":" + this.totalblock);

		} catch (Exception e)
		{
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
		}
		// Appended after the try so the result still ends with a closing brace even if building
		// stopped partway.
		sbJson.append("}");
		return sbJson.toString();
	}
}
