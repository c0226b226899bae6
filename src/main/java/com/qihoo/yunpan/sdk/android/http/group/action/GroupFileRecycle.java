/*
 * Deletes files or folders from a group pan. Paths are first collected with addRecycle_list into a
 * list held by the instance. doGroupFileRecycle validates the cluster and group ids, stores them
 * and runs the inherited doAction. The overrides send gid in the URI, the joined paths as fpaths
 * and the token as a cookie. parseContent decodes the reply into a GeneralInfo, and bad input or
 * any Throwable is reported through errno and errmsg.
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
 * 删除分组网盘文件或文件夹
 * </pre>
 * 
 */
public final class GroupFileRecycle extends SdkBaseAction<GeneralInfo>
{
	public GroupFileRecycle()
	{
		super(GeneralInfo.class);
	}

	/**
	 * Collects the paths to delete across calls. Nothing in this class empties it, so entries stay
	 * for later requests on the same instance.
	 */
	private List<String> recycle_list = new ArrayList<String>();

	/***
	 * 获取删除文件列表
	 * 
	 * @return 删除文件列表
	 */
	public List<String> getRecycle_list()
	{
		// Hands out the live list rather than a copy; changes made through it alter the next
		// request.
		return this.recycle_list;
	}

	/**
	 * 添加删除文件
	 * 
	 * @param recycle_file 源文件
	 * @return 成功/失败
	 */
	public boolean addRecycle_list(String recycle_file)
	{
		boolean flag = false;
		// Null or empty paths return false and are not stored. Repeated paths are stored again.
		if (recycle_file != null && !recycle_file.equals(""))
		{
			// The list is recreated if the field has become null, so adding still works.
			if (recycle_list == null)
			{
				recycle_list = new ArrayList<String>();
			}
			recycle_list.add(recycle_file);
			flag = true;
		}

		return flag;
	}

	/**
	 * Set by doGroupFileRecycle before doAction and read by the request builders.
	 */
	private String	_gcid	= "";
	private String	_gid	= "";

	/**
	 * 删除文件或文件夹
	 * 
	 * @param gcid 分组集群
	 * @param gid 分组ID
	 * @return 成功/失败
	 */
	public GeneralInfo doGroupFileRecycle(String gcid, String gid)
	{
		GeneralInfo info = new GeneralInfo();
		try
		{
			// Only gcid and gid are checked: a null or empty one returns ERROR_PARAM with no
			// request. The path list is not examined here.
			if (gcid == null || gcid.equals("") || gid == null || gid.equals(""))
			{
				info.errno = YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}

			_gcid = gcid;
			_gid = gid;
			info = super.doAction();
		}
		catch (Throwable e)
		{
			// All Throwables are logged and mapped to ERROR_OTHER_EXCEPTION on the info object in
			// hand.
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
		List<NameValuePair> list = HttpShotConnector.getParamsList("GroupFile.recycle");
		// If getParamsList returns null, gid is skipped and the null list reaches getRequestUri.
		if (list != null)
		{
			list.add(new BasicNameValuePair("gid", _gid));
		}
		HttpShotConnector connector = new HttpShotConnector();
		// Host selection follows the cluster id: a gcid of 4 gives gapi4.yunpan.360.cn.
		URI request = connector.getRequestUri("gapi" + _gcid + ".yunpan.360.cn", list);
		return request;
	}

	protected MultipartEntity getMultipartEntity() throws Throwable
	{
		MultipartEntity entity = new MultipartEntity();
		// Every queued path travels in the single fpaths part, joined with | and encoded as UTF-8.
		entity.addPart("fpaths", new StringBody(StringUtil.listToStringBySeparator(recycle_list, "|"), Charset.forName("UTF-8")));
		return entity;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable
	{
		Map<String, String> cookieMap = new HashMap<String, String>();
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		return cookieMap;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable
	{
		String content = new String(rc.responseBytes, "UTF-8");
		ParseJsonUtil pjutil = new ParseJsonUtil();
		GeneralInfo info = pjutil.parseGeneralInfo(content);
		return info;
	}
}
