/*
 * Fetches preview-image URLs for a list of cloud file ids at one preview size through
 * Thumb.getPreviewUrlByNidsV2. getPreviewUrl validates and stores the id list and size, then runs
 * the inherited doAction. The size goes into the query as width and height, and the ids go into a
 * multipart body as one value joined with "|". The same id list is handed to the JSON parser
 * together with the reply.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanDataType;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.PreviewUrlInfo;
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
import org.apache.http.protocol.HTTP;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * <b>获取（图片）文件预览 URL</b>
 * 
 * 
 */
public class GetPreviewUrlByNid extends SdkBaseAction<PreviewUrlInfo> {

	public GetPreviewUrlByNid() {
		super(PreviewUrlInfo.class);
	}

	/**
	 * Holds the caller's list by reference and is read again in parseContent. Changing the
	 * caller's list during a request therefore changes both what is sent and what the reply is
	 * parsed against.
	 */
	private ArrayList<String> _nidList = null;

	private YunpanDataType.PreviewType _imageType = null;

	/**
	 * @param nidList 文件id
	 * @param type 预览图尺寸
	 * @return
	 */
	public PreviewUrlInfo getPreviewUrl(ArrayList<String> nidList, YunpanDataType.PreviewType type) {

		PreviewUrlInfo fsf = new PreviewUrlInfo();

		try {

			// A null or empty id list, or a null size, returns ERROR_PARAM with no request.
			if (nidList == null || nidList.isEmpty() || type == null) {

				fsf.errno = YunpanSDKConfig.ERROR_PARAM;
				fsf.errmsg = TransferStatus.getErrorContentMessage(fsf.errno);
				return fsf;
			}

			this._nidList = nidList;
			this._imageType = type;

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

		List<NameValuePair> list = HttpShotConnector.getParamsList("Thumb.getPreviewUrlByNidsV2");
		
		// _imageType is non-null here only because getPreviewUrl checked it before calling
		// doAction.
		list.add(new BasicNameValuePair("width", String.valueOf(_imageType.getWidth())));
		list.add(new BasicNameValuePair("height",String.valueOf(_imageType.getHeight())));

		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Api(false), list);
	}

	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {

		MultipartEntity mpe = new MultipartEntity();

		// The ids are combined into a single "nids" part by StringUtil.listToStringBySeparator
		// with "|", encoded as UTF-8.
		mpe.addPart("nids", new StringBody(StringUtil.listToStringBySeparator(_nidList, "|"), Charset.forName(HTTP.UTF_8)));

		return mpe;
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {

		Map<String, String> cookie = new HashMap<String, String>();

		cookie.put("token", YunpanSDKConstants.getParameter_Token());

		return cookie;
	}

	@Override
	protected PreviewUrlInfo parseContent(ResponseContent rc) throws Throwable {

		String responseStr = new String(rc.responseBytes, HTTP.UTF_8);

		// The parser receives the requested id list along with the reply text.
		return new ParseJsonUtil().pasrsePreviewUrlInfo(responseStr, _nidList);
	}

}
