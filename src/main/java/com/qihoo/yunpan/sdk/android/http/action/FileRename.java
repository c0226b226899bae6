/*
 * Renames one cloud file or folder through File.rename. doFileRename checks both names, stores
 * them and runs the inherited doAction. getRequestCookie sends the current path unchanged as
 * src_name. It reduces the new name to its last path segment, keeping a trailing "/" for folders,
 * and sends that as new_name.
 */
package com.qihoo.yunpan.sdk.android.http.action;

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
import java.util.HashMap;
import java.util.Map;

import org.apache.http.protocol.HTTP;

/**
 * <p>
 * <b>重命名文件（夹）</b>
 * </p>
 * 文件（夹）重新命名
 * 
 */
public final class FileRename extends SdkBaseAction<GeneralInfo> {

	public FileRename() {
		super(GeneralInfo.class);
	}

	private String _old_name = "";
	private String _new_name = "";

	/**
	 * 重命名文件（夹）
	 * 
	 * @param old_name
	 *            文件（夹）当前名称
	 * @param new_name
	 *            文件（夹）新的名称
	 * @return
	 * @see GeneralInfo
	 */
	public GeneralInfo doFileRename(String old_name, String new_name) {

		GeneralInfo simpleInfo = new GeneralInfo();

		try {

			// If either name is null or empty, ERROR_PARAM is returned and no request is made.
			if (old_name == null || old_name.equals("") || new_name == null || new_name.equals("")) {
				simpleInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				simpleInfo.errmsg = TransferStatus.getErrorContentMessage(simpleInfo.errno);
				return simpleInfo;
			}

			this._old_name = old_name;
			this._new_name = new_name;

			simpleInfo = super.doAction();

		} catch (Throwable e) {

			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			simpleInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			simpleInfo.errmsg = TransferStatus.getErrorContentMessage(simpleInfo.errno);
		}

		return simpleInfo;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Api(false), "File.rename");
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {

		Map<String, String> cookie = new HashMap<String, String>();

		cookie.put("token", YunpanSDKConstants.getParameter_Token());

		cookie.put("src_name", _old_name);

		// 重命名文件
		if (!_new_name.endsWith("/")) {

			// In the file case, only the text after the last "/" is kept; for example,
			// "docs/a.txt" becomes "a.txt". A name with no "/" is sent unchanged.
			if (_new_name.contains("/")) {

				_new_name = _new_name.substring(_new_name.lastIndexOf("/") + 1);
			}

		} else { // 重命名文件夹

			// In the folder case, the trailing "/" is dropped, the name is cut to its last
			// segment, and then "/" is put back. For example, "docs/old/" becomes "docs/old", then
			// "old", then "old/".
			_new_name = _new_name.substring(0, _new_name.length() - 1);

			if (_new_name.contains("/")) {

				_new_name = _new_name.substring(_new_name.lastIndexOf("/") + 1);
			}

			_new_name = _new_name + "/";
		}

		// _new_name itself is overwritten with the shortened form. Building the map again yields
		// the same value, because the shortened form has no inner "/".
		cookie.put("new_name", _new_name);

		return cookie;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable {

		String responseStr = new String(rc.responseBytes, HTTP.UTF_8);

		return new ParseJsonUtil().parseGeneralInfo(responseStr);
	}

}
