/*
 * Lists the files of one folder in a group. Callers first set the optional paging, sort,
 * thumbnail, preview and code values through the setters, then call getGroupFileListInfo. That
 * method validates gcid, gid and path, stores them in fields and runs the inherited doAction. The
 * overridden hooks read all of this state: getRequstUri chooses the remote method and host,
 * getRequestCookie carries path, token and the chosen options, and parseContent turns the UTF-8
 * reply into a GroupFileInfoList. Setter values stay on the instance, so they also apply to later
 * calls unless they are reset.
 */
package com.qihoo.yunpan.sdk.android.http.group.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.action.FileGetNodeList;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupFileInfoList;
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
 * Get the file in group
 * 获取当前目录下群文件
 */
public final class GroupGetFileList extends SdkBaseAction<GroupFileInfoList> {

	private int start = -1; // 起始位置，低于0时不发送

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	/**
	 * Follows the same rule as start: only values of 0 or more reach the cookie, so the default of
	 * -1 sends no count.
	 */
	private int count = -1;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Sent as skey through toString, so the enum constant's text goes into the cookie. The default
	 * is name.
	 */
	private FileGetNodeList.OrderType orderParam = FileGetNodeList.OrderType.name;

	public FileGetNodeList.OrderType getOrderParam() {
		return orderParam;
	}

	public void setOrderParam(FileGetNodeList.OrderType orderParam) {
		this.orderParam = orderParam;
	}

	private boolean isdesc = false; // 为true时按降序

	public boolean isIsdesc() {
		return isdesc;
	}

	public void setIsdesc(boolean isdesc) {
		this.isdesc = isdesc;
	}

	private boolean thumb = false; // 请求缩略图

	public boolean isThumb() {
		return thumb;
	}

	public void setThumb(boolean thumb) {
		this.thumb = thumb;
	}

	private boolean preview = false; // 请求预览信息

	public boolean isPreview() {
		return preview;
	}

	public void setPreview(boolean preview) {
		this.preview = preview;
	}
	
	private String code = "";

	public GroupGetFileList() {
		super(GroupFileInfoList.class);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	private String _gcid = "";
	private String _gid = "";
	private String _path = "";

	@Override
	protected URI getRequstUri() throws Throwable {
		List<NameValuePair> params = null;
		// A non-empty code switches the request to GroupFile.getNodeBaseInfoList and adds code to
		// the query. A null or empty code keeps GroupFile.getNodeList.
		if(code!=null&&!code.equals("")){
			params = HttpShotConnector.getParamsList("GroupFile.getNodeBaseInfoList");
			params.add(new BasicNameValuePair("code", code));
		}else{
			params = HttpShotConnector.getParamsList("GroupFile.getNodeList");
		}
		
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
		
		params.put("path", _path); //文件夹的路径
		params.put("token", YunpanSDKConstants.getParameter_Token());  //加入sdk授权token
		// The thumbnail flag and a fixed size value are added together, and only when thumb is
		// set.
		if (isThumb()) {
			params.put("thumb", "1"); //表示缩略图
			params.put("size", "205_205");
		}
		if (isPreview()) {
			params.put("preview", "1"); //预览图
		}
		params.put("skey", orderParam.toString());

		// isdesc is only ever sent as "1". With false, the key is left out rather than sent as 0.
		if (isdesc)
			params.put("isdesc", "1");

		// Example: setStart(0) and setCount(20) add start "0" and count "20", while the defaults
		// of -1 add neither.
		if (start >= 0)
			params.put("start", String.valueOf(start));

		if (count >= 0)
			params.put("count", String.valueOf(count));
	
		return params;
	}

	/**
	 * 
	 * @param P_gcid
	 * @param P_gid 群id
	 * @param P_path 文件夹的路径
	 */
	public GroupFileInfoList getGroupFileListInfo(String P_gcid, String P_gid, String P_path) {
		GroupFileInfoList base = new GroupFileInfoList();
		try {

			// Unlike code, path is required. All three inputs must be non-empty, or ERROR_PARAM is
			// returned without a request.
			if (P_gcid==null||P_gcid.equals("")||P_gid==null||P_gid.equals("")||P_path==null||P_path.equals("")) {
				base.errno = YunpanSDKConfig.ERROR_PARAM;
				base.errmsg = TransferStatus.getErrorContentMessage(base.errno);
				return base;
			}
			_gcid = P_gcid;
			_gid = P_gid;
			_path = P_path;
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
	protected GroupFileInfoList parseContent(ResponseContent value)
			throws Throwable {
		String json = new String(value.responseBytes, "UTF-8");
		
		GroupFileInfoList baseInfo = new GroupParseJsonUtil().parseFileNodeList(json);

		return baseInfo;
	}
}
