/*
 * Lists the entries of one cloud-disk folder, optionally paged and sorted. Callers set the paging,
 * sort, thumbnail and update-key options through the setters, then call getNodeList, which records
 * the path and runs the inherited doAction. The overrides turn the stored fields into the request
 * URI and parameter map, and parse the UTF-8 JSON reply into a FileNodeList. A listing of the root
 * folder "/" has its system-library entry dropped before it is returned. Options live in instance
 * fields, so one instance carries one set of options across calls.
 */
package com.qihoo.yunpan.sdk.android.http.action;

import com.qihoo.yunpan.sdk.android.config.YunpanSDKConfig;
import com.qihoo.yunpan.sdk.android.config.YunpanSDKConstants;
import com.qihoo.yunpan.sdk.android.http.HttpShotConnector;
import com.qihoo.yunpan.sdk.android.http.ResponseContent;
import com.qihoo.yunpan.sdk.android.http.SdkBaseAction;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.http.parse.ParseJsonUtil;
import com.qihoo.yunpan.sdk.android.task.TransferStatus;
import com.qihoo.yunpan.sdk.android.util.SDKLogUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.protocol.HTTP;

/**
 * <p>
 * <b>获取文件或者文件夹列表</b>
 * </p>
 * 获取文件夹列表信息，可从指定的偏移量开始拉取列表
 * 
 */
public final class FileGetNodeList extends SdkBaseAction<FileNodeList> {

	/**
	 * 排序字段
	 * 
	 */
	public enum OrderType {
		/**
		 * 按照文件名称排序
		 */
		name,
		/**
		 * 按照文件修改时间排序
		 */
		mtime,
		/**
		 * 按照文件大小排序
		 */
		fsize
	}

	public FileGetNodeList() {
		super(FileNodeList.class);
	}

	private int start = -1;

	/**
	 * When non-null, this switches the request method to File.getNodeListForMobile and is also
	 * sent as the "check_update_key" parameter; null keeps File.getNodeList.
	 */
	private String check_update_key = null;

	/**
	 * 检查更新空间key
	 * @param key
	 */
	public void setCheckUpdateKey(String key) {
		check_update_key = key;
	}

	/**
	 * 获取列表偏移起始点。值为 start=-1 表示没有启用。
	 * 
	 * @return
	 */
	public int getStart() {
		return start;
	}

	/**
	 * 开始列出的位置。start从0开始。使用-1表示不启用
	 * 
	 * @param start
	 */
	public void setStart(int start) {
		this.start = start;
	}

	private int count = -1;

	/***
	 * 获取列表条数限制。值为Count=-1时表示没有启用。
	 * 
	 * @return
	 */
	public int getCount() {
		return count;
	}

	/***
	 * 要列出的记录条数.值为-1时表示没有启用。
	 * 
	 * @param count
	 */
	public void setCount(int count) {
		this.count = count;
	}

	private OrderType orderParam = OrderType.name;

	/**
	 * 获取列表排序方式。OrderType.name/mtime/fsize。默认按照文件名称排序
	 * 
	 * @return
	 */
	public OrderType getOrderParam() {
		return orderParam;
	}

	/**
	 * 设置文件列表排序参数
	 * @see OrderType
	 * @param orderParam
	 */
	public void setOrderParam(OrderType orderParam) {
		this.orderParam = orderParam;
	}

	private boolean isdesc = false;

	/**
	 * 获取排序字段的排序顺序，true=降序，false=升序。默认不启用
	 * 
	 * @return
	 */
	public boolean isIsdesc() {
		return isdesc;
	}

	/**
	 * 设置排序字段的排序顺序，true=降序，false=升序。默认不启用
	 * 
	 * @param isdesc
	 */
	public void setIsdesc(boolean isdesc) {
		this.isdesc = isdesc;
	}

	private boolean thumb = false;

	/**
	 * 查询的图片是否带上缩略图，true为带缩略图，false不带，默认false
	 * 
	 * @return
	 */
	public boolean isThumb() {
		return thumb;
	}

	/**
	 * 查询的图片是否带上缩略图，true为带缩略图，false不带。默认false
	 * 
	 * @param thumb true 带缩略图; false 不带
	 */
	public void setThumb(boolean thumb) {
		this.thumb = thumb;
	}

	/**
	 * @return
	 */
	public boolean isPreview() {
		return preview;
	}

	/**
	 * 查询的图片是否带上缩略预览图，true为带缩略预览图，false为不带该图，默认false
	 * 
	 * @param preview
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}

	private boolean preview = false;

	private String _path = "";

	/**
	 * <p>
	 * <b>Role:</b>返回指定path文件夹下的文件列表信息
	 * <p>
	 * 获取指定文件夹的文件信息列表
	 * </p>
	 * 
	 * @param path 文件路径
	 * @return 文件信息列表
	 * @see FileNodeList
	 */
	public FileNodeList getNodeList(String path) {

		FileNodeList fsf = new FileNodeList();

		try {

			// A null or empty path returns ERROR_PARAM at once, and no request is made.
			if (path == null || path.equals("")) {

				fsf.errno = YunpanSDKConfig.ERROR_PARAM;
				fsf.errmsg = TransferStatus.getErrorContentMessage(fsf.errno);
				return fsf;
			}

			this._path = path;

			// The path must be stored before doAction, because getRequestCookie and parseContent
			// both read _path.
			fsf = super.doAction();

		} catch (Throwable e) {

			// If doAction throws, fsf is still the fresh object created above, so the caller gets
			// ERROR_OTHER_EXCEPTION rather than null.
			SDKLogUtil.writeLog(e);
			e.printStackTrace();
			fsf.errno = YunpanSDKConfig.ERROR_OTHER_EXCEPTION;
			fsf.errmsg = TransferStatus.getErrorContentMessage(fsf.errno);
		}

		return fsf;
	}
	
	/**
	 * Removes the first entry whose name equals "/.360SysLib/", ignoring case. A null result, null
	 * data, or a null or empty list is left untouched.
	 */
	private void removeSysLibNode(FileNodeList fsf){
		if(fsf == null || fsf.data == null || fsf.data.node_list == null || fsf.data.node_list.isEmpty()){
			return;
		}
		int count = fsf.data.node_list.size();
		for (int i = 0; i < count; i++) {
			YunFile v = fsf.data.node_list.get(i);
			if(v != null && v.name != null && v.name.equalsIgnoreCase("/.360SysLib/")){
				// Breaking right after the removal stops the loop before i can run past the shrunk
				// list, since count still holds the old size. It also means only one match is
				// removed.
				fsf.data.node_list.remove(i);
				break;
			}
		}
	}

	@Override
	protected URI getRequstUri() throws Throwable {
		HttpShotConnector http = new HttpShotConnector();
		if(check_update_key != null){
			return http.getRequestUri(YunpanSDKConstants.getConfig_Api(false), "File.getNodeListForMobile");
		}
		return http.getRequestUri(YunpanSDKConstants.getConfig_Api(false), "File.getNodeList");
	}

	@Override
	protected Map<String, String> getRequestCookie() throws Throwable {

		Map<String, String> cookie = new HashMap<String, String>();

		if(check_update_key != null){
			cookie.put("check_update_key", check_update_key);
		}
		cookie.put("path", _path);
		cookie.put("token", YunpanSDKConstants.getParameter_Token());

		if (this.isThumb()) {
			cookie.put("thumb", "1");
			cookie.put("size", "205_205"); // 返回缩略图参数
		}

		if (this.isPreview()) {
			cookie.put("preview", "1"); // 返回预览图
		}

		// The enum constant's name is sent as the sort key. For example, OrderType.mtime sends
		// skey "mtime". The default, name, is always sent when nothing else is set.
		cookie.put("skey", orderParam.toString());

		// False sends nothing at all, leaving the order to the server's default rather than
		// requesting ascending explicitly.
		if (isdesc) {

			cookie.put("isdesc", "1");
		}

		// The default of -1 omits start and count entirely. For example, setStart(0) and
		// setCount(100) add "start"="0" and "count"="100".
		if (start >= 0) {

			cookie.put("start", String.valueOf(start));
		}

		if (count >= 0) {

			cookie.put("count", String.valueOf(count));
		}

		return cookie;
	}

	@Override
	protected FileNodeList parseContent(ResponseContent rc) throws Throwable {

		String responseStr = new String(rc.responseBytes, HTTP.UTF_8);
		FileNodeList fsf = new ParseJsonUtil().parseFileNodeList(responseStr);
		// Only the exact root path "/" triggers the filtering; listings of subfolders are returned
		// unchanged.
		if(_path.equals("/")){
			this.removeSysLibNode(fsf);
		}
		return fsf;
	}

}
