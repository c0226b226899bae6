/*
 * Holds string constants for the personal drive: three bare host names without scheme or path, and
 * remote method names of the form Module.action. The method names are grouped by area: user, file,
 * share link, sync and transfer, background task and thumbnail. The scheme and path constants sit
 * separately in YunpanSDKConfig as PROTOCOL and CONTENT.
 */
package com.qihoo.yunpan.sdk.android.config;

/**
 * 
 * http请求接口方法
 *
 */
public final class HttpMethodConfig {

	/**
	 * 用户中心
	 */
	public static final String USER_CENTER_URL = "login.360.cn";

	/**
	 * 获取验证码
	 */
	public static final String GET_CAPTCHA_METHOD = "UserIntf.getCaptcha";
	
	/**
	 * 注册
	 */
	public static final String USER_REGIST_METHOD = "UserIntf.registerByEmail";
	
	/**
	 * 激活
	 */
	public static final String USER_ACTIVE_METHOD = "Webapi.active";
	
	/**
	 * 登录
	 */
	public static final String USERINTF_LOGIN_METHOD = "UserIntf.login";

	/**
	 * sdk配置
	 */
	public static final String GET_CONFIG_URL = "login.yunpan.360.cn";

	/**
	 * sdk配置
	 */
	public static final String QUERY_CONFIG_URL = "qdns.yunpan.360.cn";

	/**
	 * 会员配置接口 method
	 */
	public static final String USER_QUERY_CONFIG_METHOD = "User.queryConfig";

	/**
	 * 会员配置接口 method
	 */
	public static final String USER_GET_CONFIG_METHOD = "User.getConfig";

	/**
	 * 获取用户空间信息
	 */
	public static final String USER_GET_DETAIL_METHOD = "User.getUserDetail";

	/**
	 * 登录接口 method
	 */
	public static final String USER_LOGIN_METHOD = "User.login";

	/**
	 * 获取用户等级
	 */
	public static final String USER_GET_LEVEL_METHOD = "User.getUserLevelInfo";

	/** 文件相关 method **/
	public static final String FILE_COPY_METHOD = "File.copyFile";
	/**
	 * The general and the mobile node listing are two distinct server methods, not one method with
	 * a flag.
	 */
	public static final String FILE_GET_NODELIST_METHOD = "File.getNodeList";
	public static final String FILE_GET_NODELIST_MOBILE_METHOD = "File.getNodeListForMobile";
	public static final String FILE_RENAME_METHOD = "File.rename";
	public static final String FILE_DELETE_METHOD = "File.delete";
	public static final String FILE_MOVE_METHOD = "File.move";
	public static final String FILE_CREATE_DIR_METHOD = "File.createDir";
	/**
	 * Video URL lookup for personal files; the group counterpart is GroupSync.getVideoDownLoadUrl
	 * in HttpGroupMethodConfig.
	 */
	public static final String FILE_GET_VIDEO_URL_METHOD = "File.getVideoOutputStaticUrl";
	public static final String FILE_GET_NODE_BY_NAME_METHOD = "File.getNodeByName";


	/** 外链文件 **/
	public static final String LINK_CREATE_FILE_METHOD = "Link.createFile";
	public static final String LINK_CANCEL_FILE_METHOD = "Link.cancelShareLink";

	/** 外链操作 **/
	public static final String LINK_SHARE_INFO_METHOD = "Link.getShareInfoByShorturl";
	public static final String LINK_SHARE_GET_NODE_LIST_METHOD = "Link.getShareNodelistByQidSid";
	/**
	 * Files and directories from a share are dumped by separate methods, mirroring the group dump
	 * pair in HttpGroupMethodConfig.
	 */
	public static final String LINK_SHARE_DUMP_FILES_METHOD = "Link.shareDumpFiles";
	public static final String LINK_SHARE_DUMP_DIR_METHOD = "Link.shareDumpDir";
	
	/** 文件同步 **/
	public static final String FILE_SYNC_GETADDR_METHOD = "MSync.getAddr";
	/**
	 * Upload is split into request, block and commit steps under the MUpload module, while address
	 * lookup and addFile sit under MSync.
	 */
	public static final String FILE_UPLOAD_REQUEST_METHOD = "MUpload.request";
	public static final String FILE_UPLOAD_BLOCK_METHOD = "MUpload.block";
	public static final String FILE_UPLOAD_COMMIT_METHOD = "MUpload.commit";
	public static final String FILE_SYNC_ADDFILE_METHOD = "MSync.addFile";
	/**
	 * The module here is Sync, not MSync, and the method carries a V2 suffix. Constant names and
	 * values are not derived from each other, so check the value when reusing one.
	 */
	public static final String FILE_SYNC_DOWNLOAD_INFO_METHOD = "Sync.getDownloadInfoV2";
	public static final String FILE_DOWNLOAD_GETMETA_INFO_METHOD = "Download.getMetaInfo";
	public static final String FILE_DOWNLOAD_BLOCK_METHOD = "Download.downloadBlock";

	/** 后台CommonTask **/
	public static final String TASK_COMMONTASK_METHOD = "Task.commonTask";
	/** 缩略图 **/
	public static final String THUMB_GET_PREVIEW_BYNID_METHOD = "Thumb.getPreviewUrlByNidsV2";

}
