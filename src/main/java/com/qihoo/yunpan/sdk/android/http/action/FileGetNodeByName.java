/*
 * Looks up a single cloud-drive node, file or folder, by its full path. getFileNodeByName rejects
 * a null or empty name with ERROR_PARAM, stores the name in _name and runs the base doAction. The
 * hooks call the API endpoint with File.getNodeByName, send the token and the name as cookies, and
 * parse the UTF-8 JSON into YunFileNode. Any Throwable is logged and returned as
 * ERROR_OTHER_EXCEPTION, so callers check errno rather than catch.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.YunFileNode;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

/**
 * SDK文件功能之按名称获取节点信息
 */
public final class FileGetNodeByName extends SdkBaseAction<YunFileNode> {
	public FileGetNodeByName() {
		super(YunFileNode.class);
	}

	private String _name = ""; /* 网盘节点名，带完整路径 */

	/**
	 * 获取云盘节点信息，可以是文件，也可以是目录
	 */
	public YunFileNode getFileNodeByName(String name) {
		YunFileNode returnInfo = new YunFileNode();
		try {
			if (name == null || name.equals("")) {
				returnInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				returnInfo.errmsg = TransferStatus
						.getErrorContentMessage(returnInfo.errno);
				return returnInfo;
			}
			_name = name;
			returnInfo = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			returnInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			returnInfo.errmsg = TransferStatus
					.getErrorContentMessage(returnInfo.errno);
		}
		return returnInfo;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(
				YunpanSDKConstants.getConfig_Api(false), "File.getNodeByName");
	}

	@Override
	protected Map<String,String> getRequestCookie() throws Throwable {
		Map<String,String> cookieMap = new HashMap<String,String>();
		// 添加Cookie的请求参数
		cookieMap.put("token", YunpanSDKConstants.getParameter_Token());
		// The full path is sent unchanged, with no split into directory and name as in FileCopy.
		cookieMap.put("name", _name);
		return cookieMap;
	}

	@Override
	protected YunFileNode parseContent(ResponseContent rc) throws Throwable {
		String responseStr = new String(rc.responseBytes, "UTF-8");
		return new ParseJsonUtil().parseYunFileNode(responseStr);
	}

}
