/*
 * Moves group-pan entries into a target folder. Sources are collected first with addSrcMoveFile
 * into a list that lives on the instance. doGroupFileMove then validates the cluster, group and
 * target, stores them and runs the inherited doAction. The overrides send gid in the URI, the
 * joined source list and the target in the body, and the token as a cookie. The reply is parsed
 * into a GeneralInfo, and errors come back as errno and errmsg.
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
 * 分组网盘 移动
 * </pre>
 * 
 */
public class GroupFileMove extends SdkBaseAction<GeneralInfo>
{

	public GroupFileMove()
	{
		super(GeneralInfo.class);
	}

	/**
	 * Accumulates sources across calls. Nothing in this class clears it, so a second move on the
	 * same instance resends the earlier entries unless they are removed through the returned list.
	 */
	private List<String> move_src_list = new ArrayList<String>();

	/**
	 * 获取移动列表
	 * 
	 * @return 移动列表
	 */
	public List<String> getMove_src_list()
	{
		// Returns the field itself, not a copy, so the caller can edit or clear what the next move
		// sends.
		return this.move_src_list;
	}

	/**
	 * 添加移动列表
	 * 
	 * @param src_file 源文件，提交时多个文件以 “|” 分割
	 * @return 成功/失败
	 */
	public boolean addSrcMoveFile(String src_file)
	{
		boolean flag = false;
		// Null or empty names are rejected with false and not added. Duplicates are accepted.
		if (src_file != null && !src_file.equals(""))
		{
			// The field starts non-null, but it is recreated here if it has become null.
			if (move_src_list == null)
			{
				move_src_list = new ArrayList<String>();
			}
			move_src_list.add(src_file);
			flag = true;
		}

		return flag;
	}

	/**
	 * Written by doGroupFileMove before doAction. The request builders read these together with
	 * move_src_list.
	 */
	private String	_gcid		= "";
	private String	_gid		= "";
	private String	_target_dir	= "";

	/**
	 * 移动文件
	 * 
	 * @param gcid 分组集群
	 * @param gid 分组ID
	 * @param target_dir 移动的目标文件夹
	 * @return 移动成功/失败信息
	 */
	public GeneralInfo doGroupFileMove(String gcid, String gid, String target_dir)
	{
		GeneralInfo info = new GeneralInfo();
		try
		{
			// Only the three strings are checked here: a null or empty one returns ERROR_PARAM
			// without a request. The source list is taken as it stands.
			if (gcid == null || gcid.equals("") || gid == null || gid.equals("") || target_dir == null || target_dir.equals(""))
			{
				info.errno = YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}

			_gcid = gcid;
			_gid = gid;
			_target_dir = target_dir;
			info = super.doAction();
		}
		catch (Throwable e)
		{
			// Any Throwable, Errors included, is logged and becomes ERROR_OTHER_EXCEPTION.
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
		List<NameValuePair> list = HttpShotConnector.getParamsList("GroupFile.move");
		if (list != null)
		{
			list.add(new BasicNameValuePair("gid", _gid));
		}
		HttpShotConnector connector = new HttpShotConnector();
		// The cluster id picks the host, so a gcid of 5 gives gapi5.yunpan.360.cn.
		URI request = connector.getRequestUri("gapi" + _gcid + ".yunpan.360.cn", list);
		return request;
	}

	protected MultipartEntity getMultipartEntity() throws Throwable
	{
		MultipartEntity entity = new MultipartEntity();
		// All sources go in one fnames part joined with |, and the destination goes in dest_fpath,
		// both as UTF-8.
		entity.addPart("fnames", new StringBody(StringUtil.listToStringBySeparator(move_src_list, "|"), Charset.forName("UTF-8")));
		entity.addPart("dest_fpath", new StringBody(_target_dir, Charset.forName("UTF-8")));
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
