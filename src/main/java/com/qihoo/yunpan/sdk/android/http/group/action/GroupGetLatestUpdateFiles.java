/*
 * Fetches the list of recently updated files in a group, with optional paging and a time-offset
 * window. Callers may set start, count, offset_time and is_direction_down, then call
 * getLatestUpdateFiles, which checks gcid and gid, stores them and runs the inherited doAction.
 * getRequstUri puts gid in the query and gcid in the host name. getRequestCookie adds the token
 * plus each optional value, but only when that value passes its own test. parseContent reads the
 * UTF-8 reply into a GroupUpdateFileInfo.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupUpdateFileInfo;
import com.qihoo.yunpan.sdk.android.http.parse.GroupParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Get latest updated files
 * 	获取更新文件(目录)列表 GroupFile.getLatestUpdateFiles
 */
public final class GroupGetLatestUpdateFiles extends SdkBaseAction<GroupUpdateFileInfo> {
	
	private int start = -1; //起始位置，低于0时不发送

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * Sent only when it is 0 or more, like start, so the default of -1 leaves it out.
	 */
	private int count = -1; 

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Uses a stricter test than start and count: only values above 0 are sent, so both 0 and the
	 * default of -1 leave the offset out.
	 */
	private long offset_time = -1;
	//上次拉取信息列表中最早记录时间或者最晚记录的时间

	public long getOffset_time() {
		return offset_time;
	}

	public void setOffset_time(long offset_time) {
		this.offset_time = offset_time;
	}

	/**
	 * Passed through unchanged when non-empty. A null or empty string sends no direction.
	 */
	private String is_direction_down = "";
	//向下拉取更新：1， 向上拉取更新：0

	public String getIs_direction_down() {
		return is_direction_down;
	}

	public void setIs_direction_down(String is_direction_down) {
		this.is_direction_down = is_direction_down;
	}

	public GroupGetLatestUpdateFiles() {
		super(GroupUpdateFileInfo.class);
	}

	private String _gcid  = "";
	private String _gid = "";

	@Override
	protected URI getRequstUri() throws Throwable {

		List<NameValuePair> params = HttpShotConnector.getParamsList("GroupFile.getLatestUpdateFiles");
		
		if(params!=null){
			params.add(new BasicNameValuePair("gid",_gid));
		}

		URI uri = new HttpShotConnector().getRequestUri("gapi"+_gcid+".yunpan.360.cn",
				params);

		return uri;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", YunpanSDKConstants.getParameter_Token());  //加入sdk授权token

		if (start >= 0)
			params.put("start", String.valueOf(start));

		if (count >= 0)
			params.put("count", String.valueOf(count));
		
		// Example: setOffset_time(1500) sends offset_time "1500", while 0 sends nothing.
		if (offset_time>0)
			params.put("offset_time", String.valueOf(offset_time));
		
		if (is_direction_down!=null&&!is_direction_down.equals(""))
			params.put("is_direction_down", is_direction_down);
		
		return params;
	}
	
	/**
	 * 
	 * @param P_gcid
	 * @param P_gid 群id
	 */
	public GroupUpdateFileInfo getLatestUpdateFiles(String P_gcid, String P_gid) {
		GroupUpdateFileInfo base = new GroupUpdateFileInfo();
		try {

			// Both ids must be non-empty, or ERROR_PARAM is returned before any request. The
			// paging and offset fields are not checked here.
			if (P_gcid==null||P_gcid.equals("")||P_gid==null||P_gid.equals("")) {
				base.errno = YunpanSDKConfig.ERROR_PARAM;
				base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
				return base;
			}
			_gcid = P_gcid;
			_gid = P_gid;
			base = super.doAction();

		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			base.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
		}
		return base;
	}

	@Override
	protected GroupUpdateFileInfo parseContent(ResponseContent value)
			throws Throwable {
		String json = new String(value.responseBytes, "UTF-8");
		GroupUpdateFileInfo baseInfo = new GroupParseJsonUtil().parseGroupUpdateFileInfo(json);
		return baseInfo;
	}

}
