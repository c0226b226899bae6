/*
 * Exports one group directory into the user's personal pan. getDumpDirInfo checks its four
 * strings, stores them in fields and runs the inherited doAction. The overrides below read those
 * fields to build the request URI, the multipart body and the cookies, and parseContent turns the
 * reply into a GeneralInfo. Failures do not escape: bad input or any Throwable comes back as errno
 * and errmsg on the returned object.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * <pre>
 * 群导出目录到个人网盘
 * </pre>
 * 
 */
public final class GroupDumpDirToPan extends SdkBaseAction<GeneralInfo>
{
	/**
	 * Defaults to true, which sends the cookie is_createdir=1. When false, the cookie is left out
	 * entirely rather than sent as 0.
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

	public GroupDumpDirToPan()
	{
		super(GeneralInfo.class);
	}

	/**
	 * Per-call request state. getDumpDirInfo writes these before doAction, and the request
	 * builders below read only these fields, so each call overwrites the previous values.
	 */
	private String	_gcid		= "";
	private String	_gid		= "";
	private String	_dirNid		= "";
	private String	_destpath	= "";

	/**
	 * 群目录导出到个人网盘
	 * 
	 * @param gcid 分组集群
	 * @param gid 分组ID
	 * @param dirNid 分组目录ID
	 * @param destpath 导出到个人网盘的路径。如：/360云盘/test/该路径是对应的360网盘的网盘路径
	 * @return 导出成功/失败信息
	 */
	public GeneralInfo getDumpDirInfo(String gcid, String gid, String dirNid, String destpath)
	{
		GeneralInfo info = new GeneralInfo();
		try
		{
			// A null or empty argument ends the call here with ERROR_PARAM: no request is made and
			// the fields keep their earlier values.
			if (gcid == null || gcid.equals("") || gid == null || gid.equals("") || dirNid == null || dirNid.equals("")
					|| destpath == null || destpath.equals(""))
			{
				info.errno = YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}

			_gcid = gcid;
			_gid = gid;
			_dirNid = dirNid;
			_destpath = destpath;
			info = super.doAction();
		}
		catch (Throwable e)
		{
			// Catching Throwable also covers Errors. If doAction threw, info is still the fresh
			// object and gets ERROR_OTHER_EXCEPTION.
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
		List<NameValuePair> list = HttpShotConnector.getParamsList("GroupFile.dumpDirFromGroupToPan");
		// If getParamsList yields null, gid is never added and the null list is passed on
		// unchanged.
		if (list != null)
		{
			list.add(new BasicNameValuePair("gid", _gid));
		}
		HttpShotConnector connector = new HttpShotConnector();
		// The host is built from the cluster id, so a gcid of 3 targets gapi3.yunpan.360.cn.
		URI request = connector.getRequestUri("gapi" + _gcid + ".yunpan.360.cn", list);
		return request;
	}

	protected MultipartEntity getMultipartEntity() throws Throwable
	{
		MultipartEntity entity = new MultipartEntity();
		// The directory id goes in group_nid and the personal-pan path in destpath. Both are UTF-8
		// so non-ASCII names survive.
		entity.addPart("group_nid", new StringBody(_dirNid, Charset.forName("UTF-8")));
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
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable
	{
		// The reply bytes are decoded as UTF-8 before being parsed as JSON into the errno/errmsg
		// result.
		String content = new String(rc.responseBytes, "UTF-8");
		ParseJsonUtil pjutil = new ParseJsonUtil();
		GeneralInfo info = pjutil.parseGeneralInfo(content);
		return info;
	}
}
