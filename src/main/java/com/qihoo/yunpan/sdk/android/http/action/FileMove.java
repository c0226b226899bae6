/*
 * Moves several cloud files or folders into one target folder with a single File.move request.
 * Callers queue source paths with addSrcMoveFile, then call doFileMove with the target.
 * getRequestCookie reads the queued list and the target, sending the sources as src_name and the
 * target as new_name. The UTF-8 JSON reply is parsed into a GeneralInfo.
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
import com.qihoo.yunpan.sdk.android.util.StringUtil;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.protocol.HTTP;

/**
 * <b>移动多个文件（夹）</b>
 * <p>
 * <b>用于移动多个文件(夹)</b>
 * </p>
 * 
 */
public final class FileMove extends SdkBaseAction<GeneralInfo> {

	public FileMove() {
		super(GeneralInfo.class);
	}

	/**
	 * Entries stay in this list after doFileMove returns, so a second call on the same instance
	 * sends them again.
	 */
	private List<String> move_src_list = new ArrayList<String>();

	/**
	 * 获取文件（夹）移动文件列表
	 * 
	 * @return
	 */
	public List<String> getMove_src_list() {
		// Returns the field itself rather than a copy, so any change the caller makes to it goes
		// into the next request.
		return move_src_list;
	}

	private String _target_dir = "";

	/**
	 * <p>
	 * <b>Role:</b> 移动文件或文件夹， 用于移动多个文件(夹)
	 * 
	 * @param target_dir
	 *            移动到的目标文件目录
	 * @return
	 * @see GeneralInfo
	 */
	public GeneralInfo doFileMove(String target_dir) {

		GeneralInfo simpleInfo = new GeneralInfo();

		try {

			// Only the target is checked here; a null or empty target returns ERROR_PARAM with no
			// request.
			if (target_dir == null || target_dir.equals("")) {
				simpleInfo.errno = YunpanSDKConfig.ERROR_PARAM;
				simpleInfo.errmsg = TransferStatus.getErrorContentMessage(simpleInfo.errno);
				return simpleInfo;
			}

			this._target_dir = target_dir;

			simpleInfo = super.doAction();

		} catch (Throwable e) {

			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			simpleInfo.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			simpleInfo.errmsg = TransferStatus.getErrorContentMessage(simpleInfo.errno);
		}

		return simpleInfo;
	}

	/**
	 * <b>Role:</b> 配置移动列表参数
	 * <p>
	 * 添加要通过 doFileMove 移动的文件（夹）
	 * </p>
	 * 
	 * @param src_file 文件路径
	 * @return
	 */
	public boolean addSrcMoveFile(String src_file) {

		boolean result = false;

		// Null or empty paths are rejected and false is returned. Duplicates are accepted and are
		// sent as many times as they were added.
		if (src_file != null && !src_file.equals("")) {

			if (move_src_list == null) {
				move_src_list = new ArrayList<String>();
			}

			move_src_list.add(src_file);

			result = true;
		}

		return result;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Api(false), "File.move");
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {

		Map<String, String> cookie = new HashMap<String, String>();

		cookie.put("token", YunpanSDKConstants.getParameter_Token());
		cookie.put("new_name", _target_dir);
		// All sources are combined into one src_name value by StringUtil.listToStringBySeparator,
		// using "|" as the separator.
		cookie.put("src_name", StringUtil.listToStringBySeparator(move_src_list, "|"));

		return cookie;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable {

		String responseStr = new String(rc.responseBytes, HTTP.UTF_8);

		return new ParseJsonUtil().parseGeneralInfo(responseStr);
	}
}
