/*
 * Requests instant-upload links for a set of remote file paths through the Link.createFile
 * endpoint on the Wapi host. getFileLink rejects a null or empty list, stores the list in
 * _nameList and calls the inherited doAction. The overridden hooks then supply the request URI, a
 * multipart body carrying the paths, the auth cookies, and a parser that turns the JSON reply into
 * LinkCreateFileData. _nameList is the only state the entry point shares with the hooks, so it has
 * to be set before doAction runs.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;
import com.qihoo.yunpan.sdk.android.util.StringUtil;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * LinkCreateFile：获取文件秒传链接
 * <br>[参数说明]<br>
 * name:要获取秒传链接的文件，多个文件用"|"分隔，如：/qhpan/test.doc|/qhpan/abc.jpg
 * */
public final class LinkCreateFile extends SdkBaseAction<LinkCreateFileData> {

	public LinkCreateFile() {
		super(LinkCreateFileData.class);
	}

	/**
	 * Paths from the latest valid getFileLink call, read by getMultipartEntity during doAction;
	 * null until that first call.
	 */
	private List<String> _nameList = null;

	/** 获取文件秒传链接
	 * @param nameList 要获取秒传链接的文件路径列表
	 * @return LinkCreateFileData
	 * */
	public LinkCreateFileData getFileLink(List<String> nameList) {
		LinkCreateFileData data= new LinkCreateFileData();
		try {
			// A null or empty list never reaches the network: the caller gets a fresh result
			// holding ERROR_PARAM and its message.
			if(nameList==null||nameList.isEmpty()){
				data.errno=YunpanSDKConfig.ERROR_PARAM;
				data.errmsg=TransferStatus.getErrorContentMessage(data.errno);
				return data;
			}
			_nameList=nameList;
			data=doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			// If doAction throws, data has not been reassigned and is still the object made on
			// entry, so the error code is written onto that object.
			data.errno=YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			data.errmsg=TransferStatus.getErrorContentMessage(data.errno);
		}
		return data;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		return new HttpShotConnector().getRequestUri(
				YunpanSDKConstants.getConfig_Wapi(false), "Link.createFile");
	}

	/** post参数 */
	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {
		MultipartEntity multipartEntity = new MultipartEntity();
		// All paths go out as one UTF-8 form field, built by listToStringBySeparator with "|", the
		// form the class doc shows: /qhpan/test.doc|/qhpan/abc.jpg.
		multipartEntity.addPart("name", new StringBody(StringUtil.listToStringBySeparator(_nameList, "|"),Charset.forName("UTF-8")));
		return multipartEntity;
	}

	/** cookie参数 */
	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> cookies =new HashMap<String, String>();
		// token, q and t are read from YunpanSDKConstants each time this runs, so they match
		// whatever is configured when doAction is called.
		cookies.put("token",YunpanSDKConstants.getParameter_Token());
		cookies.put("q",YunpanSDKConstants.getParameter_Q());
		cookies.put("t",YunpanSDKConstants.getParameter_T());
		return cookies;
	}

	@Override
	protected LinkCreateFileData parseContent(ResponseContent rc) throws Throwable {
		String responseStr=new String(rc.responseBytes,"UTF-8");
		return new ParseJsonUtil().parseLinkCreateFileData(responseStr);
	}

}
