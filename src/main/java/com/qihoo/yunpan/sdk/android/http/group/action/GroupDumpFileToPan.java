/*
 * Exports one or more group files into the user's personal pan and returns a DumpNodeInfo.
 * getDumpNodeInfo validates the ids, the file-id list and the destination, stores them in fields,
 * then calls the inherited doAction. The overrides below read those fields to form the URI with
 * gid, the multipart body with the joined id list, and the token cookie. Invalid input or any
 * Throwable is reported through errno and errmsg instead of being thrown.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.group.model.DumpNodeInfo;
import com.qihoo.yunpan.sdk.android.http.parse.GroupParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;
import com.qihoo.yunpan.sdk.android.util.StringUtil;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * <pre>
 * 群导出文件到个人网盘
 * </pre>
 * 
 */
public final class GroupDumpFileToPan extends SdkBaseAction<DumpNodeInfo>
{
	/**
	 * Defaults to true, which adds is_createdir=1 to the cookies. When false, the cookie is simply
	 * omitted.
	 */
	private boolean	isCreateDir	= true;

	public boolean isCreateDir()
	{
		return this.isCreateDir;
	}

	public void setCreateDir(boolean isCreateDir)
	{
		this.isCreateDir = isCreateDir;
	}

	public GroupDumpFileToPan()
	{
		super(DumpNodeInfo.class);
	}

	/**
	 * Filled by getDumpNodeInfo just before doAction. The request builders read only these fields,
	 * so each call replaces the earlier values.
	 */
	private String		_gcid		= "";
	private String		_gid		= "";
	private String		_destpath	= "";
	/**
	 * Holds the caller's own list object rather than a copy, so later changes to that list show up
	 * in any request built from it.
	 */
	private ArrayList<String>	_fileNidList	= null;

	/**
	 * 群导出文件到个人网盘
	 * 
	 * @param gcid 分组集群
	 * @param gid 分组ID
	 * @param fileNidList 导出的文件在360分组网盘的对应唯一id列表。
	 * 提交时以 “|” 分割
	 * @param destpath 导出到个人网盘的路径。如：/360云盘/test/该路径是对应的360网盘的网盘路径
	 * @return 导出结果信息
	 */
	public DumpNodeInfo getDumpNodeInfo(String gcid, String gid, ArrayList<String> fileNidList, String destpath)
	{
		DumpNodeInfo info = new DumpNodeInfo();
		try
		{
			// Null or empty strings and a null or empty id list all return ERROR_PARAM at once,
			// without a network call.
			if (gcid == null || gcid.equals("") || gid == null || gid.equals("") || fileNidList == null || fileNidList.isEmpty()
					|| destpath == null || destpath.equals(""))
			{
				info.errno = YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}

			_gcid = gcid;
			_gid = gid;
			_fileNidList = fileNidList;
			_destpath = destpath;
			info = super.doAction();
		}
		catch (Throwable e)
		{
			// Any Throwable, including Errors, is logged and mapped to ERROR_OTHER_EXCEPTION on
			// the info object in hand.
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
		}

		return info;
	}

	@Override
	protected URI getRequstUri() throws Throwable
	{
		List<NameValuePair> list = HttpShotConnector.getParamsList("GroupFile.dumpFileFromGroupToPan");
		// With a null parameter list, no gid is added and null reaches getRequestUri.
		if (list != null)
		{
			list.add(new BasicNameValuePair("gid", _gid));
		}
		HttpShotConnector connector = new HttpShotConnector();
		// The cluster id selects the host, so a gcid of 7 gives gapi7.yunpan.360.cn.
		URI request = connector.getRequestUri("gapi" + _gcid + ".yunpan.360.cn", list);
		return request;
	}

	protected MultipartEntity getMultipartEntity() throws Throwable
	{
		MultipartEntity entity = new MultipartEntity();
		// All file ids travel in the single group_nids part, joined with the | separator and
		// encoded as UTF-8.
		entity.addPart("group_nids", new StringBody(StringUtil.listToStringBySeparator(_fileNidList, "|"), Charset.forName("UTF-8")));
		entity.addPart("destpath", new StringBody(_destpath, Charset.forName("UTF-8")));
		return entity;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable
	{
		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());

		if (isCreateDir)
		{
			cookieMap.put("is_createdir", "1");
		}

		return cookieMap;
	}

	@Override
	protected DumpNodeInfo parseContent(ResponseContent rc) throws Throwable
	{
		String content = new String(rc.responseBytes, "UTF-8");
		GroupParseJsonUtil pjutil = new GroupParseJsonUtil();
		// The UTF-8 text is parsed by the group-specific parser into a DumpNodeInfo rather than a
		// plain GeneralInfo.
		DumpNodeInfo info = pjutil.parseDumpNodeInfoInfo(content);
		return info;
	}
}
