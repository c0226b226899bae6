/*
 * Copies shared files, or one shared folder, into the caller's own disk space. dumpFiles and
 * dumpDir both validate their inputs, store the node ids, target path and short URL in fields, and
 * set isDumpFiles to pick the mode before calling doAction. The overridden hooks read those fields
 * to choose the endpoint (Link.shareDumpFiles or Link.shareDumpDir), the form field name
 * (share_nids or share_nid) and the cookies. isCreateDir is independent of the mode and keeps its
 * value across calls until the setter changes it. The reply is parsed into a GeneralInfo.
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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;

/**
 * LinkShareDumpFile：转存文件或文件夹到自己的网盘
 * <br>[参数说明]<br>
 * <p>转存文件：POST参数share_nids(多个id用"|"分隔)、rootpath；cookie参数token、shorturl
 * <p>转存文件夹：POST参数share_nid、rootpath；cookie参数token、shorturl
 * */
public final class LinkShareDumpFile extends SdkBaseAction<GeneralInfo> {

	public LinkShareDumpFile() {
		super(GeneralInfo.class);
	}

	/** 是否自动创建目录*/
	private boolean isCreateDir = true;

	public boolean isCreateDir() {
		return isCreateDir;
	}
	/**
	 * 设置isCreateDir，默认true
	 * */
	public void setCreateDir(boolean isCreateDir) {
		// Controls only whether getRequestCookie adds is_createdir=1; neither dump method resets
		// it.
		this.isCreateDir = isCreateDir;
	}

	/**
	 * Node ids from the latest call; dumpDir always stores a one-element list here.
	 */
	private ArrayList<String> _nidList =null;
	private String _toPath = "";
	private String _shortUrl = "";
	/**
	 * Mode switch that each dump method writes before doAction: true selects the files endpoint
	 * and the share_nids field, false selects the folder endpoint and the share_nid field.
	 */
	private boolean isDumpFiles = true;

	/** 拷贝文件夹
	 * @param nid 要拷贝的文件夹id
	 * @param shortUrl 短链接
	 * @param toPath 拷贝到指定的文件夹
	 * @return GeneralInfo
	 * */
	public GeneralInfo dumpDir(String nid,String shortUrl,String toPath) {
		GeneralInfo info = new GeneralInfo();
		try {
			// All three arguments must be non-null and non-empty; otherwise ERROR_PARAM is
			// returned without any request.
			if(nid==null||nid.equals("")||shortUrl==null||shortUrl.equals("")||toPath==null||toPath.equals("")){
				info.errno=YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}
			// The single folder id is wrapped in a list so getMultipartEntity can build the field
			// the same way in both modes.
			ArrayList<String> nidList = new ArrayList<String>();
			nidList.add(nid);
			_nidList=nidList;
			_toPath=toPath;
			_shortUrl=shortUrl;
			// Must be set before doAction, because getRequstUri and getMultipartEntity both branch
			// on it.
			isDumpFiles=false;
			info = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
		}
		return info;
	}
	/** 拷贝文件
	 * @param nidList 要拷贝的文件id列表
	 * @param shortUrl 短链接
	 * @param toPath 拷贝到指定的文件夹
	 * @return GeneralInfo
	 * */
	public GeneralInfo dumpFiles(ArrayList<String> nidList,String shortUrl,String toPath) {
		GeneralInfo info = new GeneralInfo();
		try {
			// Same rule as dumpDir, except that the id list must be non-empty rather than a
			// non-empty string.
			if(nidList==null||nidList.isEmpty()||shortUrl==null||shortUrl.equals("")||toPath==null||toPath.equals("")){
				info.errno=YunpanSDKConfig.ERROR_PARAM;
				info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
				return info;
			}
			// The caller's list is stored by reference and is joined only later, inside
			// getMultipartEntity.
			_nidList=nidList;
			_toPath=toPath;
			_shortUrl=shortUrl;
			isDumpFiles=true;
			info = super.doAction();
		} catch (Throwable e) {
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			info.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			info.errmsg = TransferStatus.getErrorContentMessage(info.errno);
		}
		return info;
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		// The endpoint is chosen from the mode flag alone; the folder endpoint is the fallback
		// whenever isDumpFiles is false.
		if(isDumpFiles){
			return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Wapi(false), "Link.shareDumpFiles");
		}
		return new HttpShotConnector().getRequestUri(YunpanSDKConstants.getConfig_Wapi(false), "Link.shareDumpDir");
	}

	/** post参数 */
	@Override
	protected MultipartEntity getMultipartEntity() throws Throwable {
		MultipartEntity multipartEntity = new MultipartEntity();
		if(isDumpFiles){
			multipartEntity.addPart("share_nids", new StringBody(StringUtil.listToStringBySeparator(_nidList, "|"), Charset.forName("UTF-8")));
		}else {
			// In folder mode the list holds exactly one id, so the joined value has no "|"
			// separator.
			multipartEntity.addPart("share_nid", new StringBody(StringUtil.listToStringBySeparator(_nidList, "|"), Charset.forName("UTF-8")));
		}
		// rootpath carries the destination folder and is sent in both modes.
		multipartEntity.addPart("rootpath",new StringBody(_toPath,Charset.forName("UTF-8")));
		return multipartEntity;
	}

	/** cookie参数 */
	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {
		Map<String, String> cookies =new HashMap<String, String>();
		cookies.put("token",YunpanSDKConstants.getParameter_Token());
		cookies.put("shorturl",_shortUrl);
		// When isCreateDir is false the cookie is left out entirely rather than sent as 0.
		if(isCreateDir)
			cookies.put("is_createdir","1");
		return cookies;
	}

	@Override
	protected GeneralInfo parseContent(ResponseContent rc) throws Throwable {
		String temp=new String(rc.responseBytes,"UTF-8");
		return new ParseJsonUtil().parseGeneralInfo(temp);
	}

}
