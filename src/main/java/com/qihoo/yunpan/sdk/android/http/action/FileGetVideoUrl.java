/*
 * Asks the server for a playback URL of one cloud video file through File.getVideoOutputStaticUrl.
 * getFileVideoUrl validates and stores the file name, then runs the inherited doAction. The
 * overrides place the chosen quality in the query parameters, the file name in a multipart body
 * and the token in the parameter map. The UTF-8 JSON reply is parsed into FileVideoUrlInfo.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.FileVideoUrlInfo;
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
import org.apache.http.protocol.HTTP;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * <b>获取视频播放 URL</b>
 *
 */
public final class FileGetVideoUrl extends SdkBaseAction<FileVideoUrlInfo> {

	/**
	 * 视频清晰度类型
	 * 
	 */
	public enum VideoType {
		/**
		 * 默认视频清晰度类型：不指定清晰度
		 */
		DEFAULT_TYPE(-1),
		/**
		 * 标准清晰度
		 */
		STANDARD_TYPE(1),
		/**
		 * 高清晰度
		 */
		HIGH_TYPE(2),
		/**
		 * 超清晰度
		 */
		SUPER_TYPE(3);

		/**
		 * This is the numeric code sent to the server as play_url. The value -1 belongs only to
		 * DEFAULT_TYPE, which getRequstUri never sends.
		 */
		private int _value = -1;

		public int getValue() {
			return _value;
		}

		VideoType(int value) {
			_value = value;
		}
	};

	public FileGetVideoUrl() {
		super(FileVideoUrlInfo.class);
	}

	/**
	 * Defaults to DEFAULT_TYPE, so no quality is requested unless setType picks one.
	 */
	private VideoType _type = VideoType.DEFAULT_TYPE;

	/**
	 * 获取要播放的视频类型
	 * 
	 * @return
	 */
	public VideoType getType() {
		return _type;
	}

	/**
	 * 设置要播放的视频类型
	 * 
	 * @param type
	 */
	public void setType(VideoType type) {
		this._type = type;
	}

	private String _fname = "";

	/**
	 * 获取单个视频播放的 URL
	 * 
	 * @param fname 云盘视频文件名称，路径要跟实际路径一致
	 * @return
	 * @see FileVideoUrlInfo
	 */
	public FileVideoUrlInfo getFileVideoUrl(String fname) {

		FileVideoUrlInfo fsf = new FileVideoUrlInfo();

		try {

			// A null or empty name returns ERROR_PARAM without any request.
			if (fname == null || fname.equals("")) {

				fsf.errno = YunpanSDKConfig.ERROR_PARAM;
				fsf.errmsg = TransferStatus.getErrorContentMessage(fsf.errno);
				return fsf;
			}

			this._fname = fname;

			// _fname must be set before doAction, because getMultipartEntity reads it.
			fsf = super.doAction();

		} catch (Throwable e) {

			SDKLogUtil.writeLog(e);
			e.printStackTrace();

			fsf.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			fsf.errmsg = TransferStatus.getErrorContentMessage(fsf.errno);
		}

		return fsf;
	}

	@Override
	protected URI getRequstUri() throws Throwable {

		HttpShotConnector http = new HttpShotConnector();

		List<NameValuePair> list = HttpShotConnector.getParamsList("File.getVideoOutputStaticUrl");

		// Quality is added only for a non-null, non-default type; for example, HIGH_TYPE appends
		// play_url=2. A null list from getParamsList also skips the step.
		if (list != null && _type != null && _type != VideoType.DEFAULT_TYPE) {
			list.add(new BasicNameValuePair("play_url", String.valueOf(_type.getValue())));
		}

		return http.getRequestUri(YunpanSDKConstants.getConfig_Api(false), list);
	}

	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {

		MultipartEntity mpe = new MultipartEntity();

		// The file name travels in the multipart body as UTF-8 text, not in the parameter map.
		mpe.addPart("fname", new StringBody(_fname, Charset.forName(HTTP.UTF_8)));

		return mpe;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {

		Map<String, String> cookie = new HashMap<String, String>();
		cookie.put("token", YunpanSDKConstants.getParameter_Token());

		return cookie;
	}

	@Override
	protected FileVideoUrlInfo parseContent(ResponseContent rc) throws Throwable {

		String responseStr = new String(rc.responseBytes, HTTP.UTF_8);

		return new ParseJsonUtil().pasrseFileVideoInfo(responseStr);
	}

}
