/*
 * Holds group-operation method names as string constants of the form Module.action, using the
 * modules GroupInfo, GroupFile and GroupSync; nothing here builds or sends a request.
 */
package com.qihoo.yunpan.sdk.android.config;

/**
 * 群组http请求接口方法
 */
public class HttpGroupMethodConfig {
	/** 获取群组信息方法 **/
	public static final String GET_USER_GROUP_CID_METHOD = "GroupInfo.getUserMaxGroupCidByQid";
	/** 群组文件相关 method **/
	public static final String GET_USER_GROUP_LIST_METHOD = "GroupInfo.getUserGroupList";
	public static final String GET_USER_HOT_GROUP_LIST_METHOD = "GroupInfo.getHotGroupsList";
	
	/**
	 * Group info lookup goes through GroupInfo, while the two node listings go through GroupFile.
	 * The base-info listing is a separate server method, not an option on the full listing.
	 */
	public static final String GET_GROUP_INFO_METHOD = "GroupInfo.getGroupInfoByGid";
	public static final String GET_GROUP_NODE_LIST_METHOD = "GroupFile.getNodeList";
	public static final String GET_GROUP_NODE_BASE_LIST_METHOD = "GroupFile.getNodeBaseInfoList";
	
	/** 创建目录 **/
	public static final String GROUP_CREAT_DIR_METHOD = "GroupFile.createDir";
	/** 回收 **/
	public static final String GROUP_RECYCLE_METHOD = "GroupFile.recycle";
	/** 移动 **/
	public static final String GROUP_MOVE_METHOD = "GroupFile.move";
	/** 重命名 **/
	public static final String GROUP_RENAME_METHOD = "GroupFile.rename";
	
	/** 获取群组视频播放 method **/
	public static final String GET_GROUP_VIDEO_URL_METHOD = "GroupSync.getVideoDownLoadUrl";
	
	/** 群组最近更新 **/
	public static final String GROUP_LAST_UPDATE_METHOD = "GroupFile.getLatestUpdateFiles";
	
	/** 获取群组下载链接 **/
	public static final String GET_GROUP_DOWNLOAD_INFO_METHOD = "GroupSync.getDownloadInfo";
	
	/** 文件从群组复制到自己云盘系统 **/
	public static final String DUMP_DIR_TO_PAN_METHOD = "GroupFile.dumpDirFromGroupToPan";
	/**
	 * Files and directories are copied to the user's own drive through separate methods, so a
	 * caller picks the constant by node type.
	 */
	public static final String DUMP_FILE_TO_PAN_METHOD = "GroupFile.dumpFileFromGroupToPan";
	
	/** 申请入群 **/
	public static final String GROUP_APPLY_JOIN = "GroupInfo.applyJoin";
	
	/** 群解散 **/
	public static final String GROUP_DISBAND = "GroupInfo.disbanded";
	/** 成员退群 **/
	public static final String GROUP_MEMBER_QUIT = "GroupInfo.memberQuit";
}
