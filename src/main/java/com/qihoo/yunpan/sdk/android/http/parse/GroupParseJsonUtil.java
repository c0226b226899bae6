/*
 * Turns JSON response bodies, given as strings, into result model objects. Every public method
 * follows the same path. A null or empty body returns a blank result; otherwise the string is
 * parsed, errno and errmsg are copied from ParseJsonUtil.parseGeneralInfo, and the method descends
 * into the "data" object. Nested records and array elements go to private per-record parsers, and
 * each of those returns null only for a null argument. A key that is missing or JSON null is
 * skipped and its field keeps the model's default, while a value of the wrong shape throws
 * JSONException to the caller. The class keeps no fields, so one instance can serve any number of
 * calls in any order.
 */
package com.qihoo.yunpan.sdk.android.http.parse;

import com.qihoo.yunpan.sdk.android.http.group.model.DumpData;
import com.qihoo.yunpan.sdk.android.http.group.model.DumpNodeInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupAnnouncement;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupAttribute;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupData;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDataInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDownloadFile;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupDownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupFileInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupFileInfoList;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupUpdateFile;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupUpdateFileInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.GroupVideoFileUrlInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.UserGroupListInfo;
import com.qihoo.yunpan.sdk.android.http.group.model.UserMaxGroupCidInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupParseJsonUtil {

	/**
	 * The result holds only the envelope codes and one gcid string. For example, a body of
	 * {"data":{"gcid":"7"}} yields gcid "7", while {"data":{}} leaves gcid at its default and
	 * returns normally.
	 */
	public UserMaxGroupCidInfo parseUserMaxGroupCidInfo(String msgBody) throws JSONException {

		UserMaxGroupCidInfo info = new UserMaxGroupCidInfo();

		// An empty or null body skips parsing entirely, so the caller gets a result with default
		// errno and errmsg instead of an exception.
		if (msgBody == null || msgBody.equals(""))
			return info;

		// Text that is not a JSON object throws JSONException here, before any result field is
		// set.
		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		// parseGeneralInfo gets the raw string, so the body is parsed a second time. The codes are
		// copied before any check on data, so they survive every early return below, including
		// error replies that carry no data.
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data"))
			return info;

		// org.json's getJSONObject throws when "data" holds something other than an object, such
		// as an array or a string. That exception escapes the method instead of producing an early
		// return.
		json = json.getJSONObject("data");
		if (json == null || json.isNull("gcid"))
			return info;

		info.gcid = json.getString("gcid");
		return info;
	}

	/**
	 * 解析群组信息
	 * 
	 * @throws JSONException
	 */
	private GroupInfo parseGroupInfo(JSONObject json) throws JSONException {
		// Each field is set only when its key is present and not JSON null. status, classid,
		// user_count and user_role are read as int and add_group_time as long; every other key is
		// read as a string.
		GroupInfo groupInfo = null;
		if (json != null) {
			groupInfo = new GroupInfo();

			if (!json.isNull("cid"))
				groupInfo.cid = json.getString("cid");

			if (!json.isNull("gid"))
				groupInfo.gid = json.getString("gid");

			if (!json.isNull("cqid"))
				groupInfo.cqid = json.getString("cqid");

			if (!json.isNull("name"))
				groupInfo.name = json.getString("name");

			if (!json.isNull("logo"))
				groupInfo.logo = json.getString("logo");

			if (!json.isNull("ctime"))
				groupInfo.ctime = json.getString("ctime");

			if (!json.isNull("mtime"))
				groupInfo.mtime = json.getString("mtime");

			if (!json.isNull("remark"))
				groupInfo.remark = json.getString("remark");

			if (!json.isNull("code"))
				groupInfo.code = json.getString("code");

			if (!json.isNull("attorn_time"))
				groupInfo.attorn_time = json.getString("attorn_time");

			if (!json.isNull("status"))
				groupInfo.status = json.getInt("status");

			if (!json.isNull("classid"))
				groupInfo.classid = json.getInt("classid");

			if (!json.isNull("user_count"))
				groupInfo.user_count = json.getInt("user_count");

			if (!json.isNull("user_role"))
				groupInfo.user_role = json.getInt("user_role");

			if (!json.isNull("add_group_time"))
				groupInfo.add_group_time = json.getLong("add_group_time");

			if (!json.isNull("banner"))
				groupInfo.banner = json.getString("banner");

			if (!json.isNull("category_id"))
				groupInfo.category_id = json.getString("category_id");

			if (!json.isNull("uname"))
				groupInfo.uname = json.getString("uname");

			if (!json.isNull("show_type"))
				groupInfo.show_type = json.getString("show_type");
		}
		return groupInfo;
	}

	/**
	 * 用户存在群列表
	 * 
	 * @throws JSONException
	 */
	public UserGroupListInfo parseUserGroupListInfo(String msgBody) throws JSONException {

		// The envelope is handled as in parseUserMaxGroupCidInfo, and the groups are taken from
		// data.grouplist.
		UserGroupListInfo info = new UserGroupListInfo();

		if (msgBody == null || msgBody.equals(""))
			return info;

		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data"))
			return info;

		json = json.getJSONObject("data");
		if (json == null || json.isNull("grouplist"))
			return info;

		JSONArray jsonArray = json.getJSONArray("grouplist");
		if (jsonArray != null) {
			int len = jsonArray.length();
			for (int index = 0; index < len; index++) {
				// A non-object element makes getJSONObject throw, which aborts the whole call; no
				// partially filled result is returned.
				JSONObject jsonTemp = jsonArray.getJSONObject(index);
				if (jsonTemp != null) {
					GroupInfo groupInfo = parseGroupInfo(jsonTemp);
					// The list is created only when the first element is reached. An empty
					// grouplist array therefore leaves grouplist null rather than empty, while
					// [{}] gives a list with one all-default GroupInfo.
					if (info.grouplist == null) {
						info.grouplist = new ArrayList<GroupInfo>();
					}
					if (groupInfo != null)
						info.grouplist.add(groupInfo);
				}
			}
		}

		return info;
	}
	
	/**
	 * 用户最热群列表
	 * 
	 * @throws JSONException
	 */
	public UserGroupListInfo parseUserHotGroupListInfo(String msgBody) throws JSONException {

		// Works like parseUserGroupListInfo but reads data.hot_group_list. It stores the groups in
		// the same grouplist field, so the returned object does not show which list it came from.
		UserGroupListInfo info = new UserGroupListInfo();

		if (msgBody == null || msgBody.equals(""))
			return info;

		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data"))
			return info;

		json = json.getJSONObject("data");
		if (json == null || json.isNull("hot_group_list"))
			return info;

		// If hot_group_list holds something other than an array, getJSONArray throws.
		JSONArray jsonArray = json.getJSONArray("hot_group_list");
		if (jsonArray != null) {
			int len = jsonArray.length();
			for (int index = 0; index < len; index++) {
				JSONObject jsonTemp = jsonArray.getJSONObject(index);
				if (jsonTemp != null) {
					GroupInfo groupInfo = parseGroupInfo(jsonTemp);
					// The list is created lazily here too, so an empty array leaves grouplist
					// null.
					if (info.grouplist == null) {
						info.grouplist = new ArrayList<GroupInfo>();
					}
					if (groupInfo != null)
						info.grouplist.add(groupInfo);
				}
			}
		}

		return info;
	}

	/**
	 * 解析群文件节点信息
	 * 
	 * @throws JSONException
	 */
	private GroupFileInfo parseGroupFile(JSONObject json) throws JSONException {
		// type, status, attribute, version and file_category are read as int here. count_size, the
		// two times, download_count and dump_count are read as long.
		GroupFileInfo groupFileInfo = null;
		if (json != null) {
			groupFileInfo = new GroupFileInfo();

			if (!json.isNull("nid"))
				groupFileInfo.nid = json.getString("nid");

			if (!json.isNull("gid"))
				groupFileInfo.gid = json.getString("gid");

			if (!json.isNull("qid"))
				groupFileInfo.qid = json.getString("qid");

			if (!json.isNull("pid"))
				groupFileInfo.pid = json.getString("pid");

			if (!json.isNull("name"))
				groupFileInfo.name = json.getString("name");

			if (!json.isNull("type"))
				groupFileInfo.type = json.getInt("type");

			if (!json.isNull("count_size"))
				groupFileInfo.count_size = json.getLong("count_size");

			if (!json.isNull("status"))
				groupFileInfo.status = json.getInt("status");

			if (!json.isNull("create_time"))
				groupFileInfo.create_time = json.getLong("create_time");

			if (!json.isNull("modify_time"))
				groupFileInfo.modify_time = json.getLong("modify_time");

			if (!json.isNull("attribute"))
				groupFileInfo.attribute = json.getInt("attribute");

			if (!json.isNull("file_hash"))
				groupFileInfo.file_hash = json.getString("file_hash");

			if (!json.isNull("version"))
				groupFileInfo.version = json.getInt("version");

			if (!json.isNull("mtime"))
				groupFileInfo.mtime = json.getString("mtime");

			if (!json.isNull("scid"))
				groupFileInfo.scid = json.getString("scid");

			if (!json.isNull("file_category"))
				groupFileInfo.file_category = json.getInt("file_category");

			if (!json.isNull("user_name"))
				groupFileInfo.user_name = json.getString("user_name");

			if (!json.isNull("download_count"))
				groupFileInfo.download_count = json.getLong("download_count");

			if (!json.isNull("dump_count"))
				groupFileInfo.dump_count = json.getLong("dump_count");

			if (!json.isNull("remark"))
				groupFileInfo.remark = json.getString("remark");

			if (!json.isNull("user_role"))
				groupFileInfo.user_role = json.getString("user_role");

			// org.json's getBoolean accepts a boolean or the strings "true"/"false" in any case. A
			// value such as 1 throws and fails the whole list.
			if (!json.isNull("node_lock"))
				groupFileInfo.node_lock = json.getBoolean("node_lock");

			if (!json.isNull("check_dir"))
				groupFileInfo.check_dir = json.getBoolean("check_dir");

		}
		return groupFileInfo;
	}

	/**
	 * 得到节点列表
	 * 
	 * @throws JSONException
	 */
	public GroupFileInfoList parseFileNodeList(String msgBody) throws JSONException {

		// Besides the node list, this method also reads the current directory's lock and check
		// flags and a count.
		GroupFileInfoList info = new GroupFileInfoList();

		if (msgBody == null || msgBody.equals(""))
			return info;

		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data")) {
			return info;
		}

		json = json.getJSONObject("data");
		if (json == null)
			return info;

		// The two flags and the count are read before node_list is checked, so they are filled in
		// even when the list is absent.
		if (!json.isNull("curr_dir_is_lock"))
			info.curr_dir_is_lock = json.getBoolean("curr_dir_is_lock");

		if (!json.isNull("curr_dir_is_check"))
			info.curr_dir_is_check = json.getBoolean("curr_dir_is_check");

		// The server's retnum is stored in the total field.
		if (!json.isNull("retnum"))
			info.total = json.getLong("retnum");

		if (json.isNull("node_list"))
			return info;

		JSONArray jsonArray = json.getJSONArray("node_list");
		if (jsonArray != null) {
			int len = jsonArray.length();
			// Unlike the group-list parsers, the list is created before the loop. An empty
			// node_list gives an empty, non-null list, but a missing node_list leaves it null.
			if (info.groupFilelist == null) {
				info.groupFilelist = new ArrayList<GroupFileInfo>();
			}
			for (int index = 0; index < len; index++) {
				JSONObject jsonTemp = jsonArray.getJSONObject(index);
				if (jsonTemp != null) {
					// parseGroupFile returns null only for a null argument, so every object
					// element adds one entry in array order.
					GroupFileInfo groupFileInfo = parseGroupFile(jsonTemp);
					if (groupFileInfo != null)
						info.groupFilelist.add(groupFileInfo);
				}
			}
		}

		return info;

	}

	/**
	 * 解析群数据信息
	 * 
	 * @throws JSONException
	 */
	public GroupDataInfo parseGroupDataInfo(String msgBody) throws JSONException {

		// Fills the result's data field with a single record built from the whole data object.
		GroupDataInfo info = new GroupDataInfo();

		if (msgBody == null || msgBody.equals(""))
			return info;

		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data"))
			return info;

		json = json.getJSONObject("data");
		if (json == null)
			return info;

		// 解析群数据
		info.data = parseGroupData(json);
		return info;
	}

	/**
	 * 解析群数据信息
	 * 
	 * @throws JSONException
	 */
	private GroupData parseGroupData(JSONObject json) throws JSONException {
		// Besides the scalar fields, this reads an announcement array into GroupAnnouncement
		// records and an fs_attribute object into a GroupAttribute. Here status, user_count and
		// is_allow_join are ints, and type is a string.
		GroupData groupData = null;
		if (json != null) {
			groupData = new GroupData();

			if (!json.isNull("cid"))
				groupData.cid = json.getString("cid");

			if (!json.isNull("gid"))
				groupData.gid = json.getString("gid");

			if (!json.isNull("cqid"))
				groupData.cqid = json.getString("cqid");

			if (!json.isNull("name"))
				groupData.name = json.getString("name");

			if (!json.isNull("logo"))
				groupData.logo = json.getString("logo");

			if (!json.isNull("ctime"))
				groupData.ctime = json.getString("ctime");

			if (!json.isNull("mtime"))
				groupData.mtime = json.getString("mtime");

			if (!json.isNull("remark"))
				groupData.remark = json.getString("remark");

			if (!json.isNull("status"))
				groupData.status = json.getInt("status");

			if (!json.isNull("category_id"))
				groupData.category_id = json.getString("category_id");

			if (!json.isNull("attorn_time"))
				groupData.attorn_time = json.getString("attorn_time");

			if (!json.isNull("user_count"))
				groupData.user_count = json.getInt("user_count");

			if (!json.isNull("type"))
				groupData.type = json.getString("type");

			if (!json.isNull("is_allow_join"))
				groupData.is_allow_join = json.getInt("is_allow_join");

			if (!json.isNull("create_user_name"))
				groupData.create_user_name = json.getString("create_user_name");

			if (!json.isNull("announcement")) {
				JSONArray jsonArray = json.getJSONArray("announcement");
				if (jsonArray != null) {
					// The list is created before the loop, so an empty announcement array gives an
					// empty, non-null list.
					if (groupData.announcement == null)
						groupData.announcement = new ArrayList<GroupAnnouncement>();
					int len = jsonArray.length();

					for (int index = 0; index < len; index++) {
						// Each announcement must be a JSON object. Any other element makes
						// getJSONObject throw, which fails the whole group parse.
						JSONObject jsonTemp = jsonArray.getJSONObject(index);

						GroupAnnouncement groupAnnouncement = parseGroupAnnouncement(jsonTemp);

						if (groupAnnouncement != null) {
							groupData.announcement.add(groupAnnouncement);
						}
					}
				}
			}

			if (!json.isNull("fs_attribute")) {
				// fs_attribute must be an object, or getJSONObject throws. When the key is absent,
				// fs_attribute keeps its default.
				groupData.fs_attribute = parseGroupAttribute(json.getJSONObject("fs_attribute"));
			}
		}
		return groupData;
	}

	/**
	 * 解析群公告信息
	 * 
	 * @throws JSONException
	 */
	private GroupAnnouncement parseGroupAnnouncement(JSONObject json) throws JSONException {
		// All seven keys are read as strings, each only when present and not JSON null.
		GroupAnnouncement announcementInfo = null;
		if (json != null) {
			announcementInfo = new GroupAnnouncement();

			if (!json.isNull("id"))
				announcementInfo.id = json.getString("id");

			if (!json.isNull("gid"))
				announcementInfo.gid = json.getString("gid");

			if (!json.isNull("cqid"))
				announcementInfo.cqid = json.getString("cqid");

			if (!json.isNull("mqid"))
				announcementInfo.mqid = json.getString("mqid");

			if (!json.isNull("content"))
				announcementInfo.content = json.getString("content");

			if (!json.isNull("ctime"))
				announcementInfo.ctime = json.getString("ctime");

			if (!json.isNull("mtime"))
				announcementInfo.mtime = json.getString("mtime");
		}
		return announcementInfo;
	}

	/**
	 * 解析文件属性信息
	 * 
	 * @throws JSONException
	 */
	private GroupAttribute parseGroupAttribute(JSONObject json) throws JSONException {
		// The three size and count values are read as long. A missing key leaves that field at its
		// default rather than at zero by rule.
		GroupAttribute attribute = null;
		if (json != null) {
			attribute = new GroupAttribute();

			if (!json.isNull("total_size"))
				attribute.total_size = json.getLong("total_size");

			if (!json.isNull("used_size"))
				attribute.used_size = json.getLong("used_size");

			if (!json.isNull("count_node"))
				attribute.count_node = json.getLong("count_node");
		}
		return attribute;
	}

	/**
	 * 解析更新文件信息
	 * 
	 * @throws JSONException
	 */
	public GroupUpdateFileInfo parseGroupUpdateFileInfo(String msgBody) throws JSONException {

		// Besides the node list, the result carries retnum, offset_time and has_next, each read
		// from data when present.
		GroupUpdateFileInfo info = new GroupUpdateFileInfo();

		if (msgBody == null || msgBody.equals(""))
			return info;

		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data"))
			return info;

		json = json.getJSONObject("data");
		if (json == null)
			return info;

		// retnum
		if (!json.isNull("retnum"))
			info.retnum = json.getLong("retnum");

		// offset_time
		if (!json.isNull("offset_time"))
			info.offset_time = json.getLong("offset_time");

		// has_next
		if (!json.isNull("has_next"))
			info.has_next = json.getBoolean("has_next");

		// node_list
		if (json.isNull("node_list"))
			return info;

		JSONArray jsonArray = json.getJSONArray("node_list");
		if (jsonArray != null) {
			int len = jsonArray.length();
			// The list is created before the loop, so an empty node_list gives an empty list and a
			// missing one leaves it null.
			if (info.node_list == null) {
				info.node_list = new ArrayList<GroupUpdateFile>();
			}
			for (int index = 0; index < len; index++) {
				JSONObject jsonTemp = jsonArray.getJSONObject(index);
				if (jsonTemp != null) {
					GroupUpdateFile groupUpdateFile = parseGroupUpdateFile(jsonTemp);
					if (groupUpdateFile != null)
						info.node_list.add(groupUpdateFile);
				}
			}
		}

		return info;
	}

	/**
	 * 解析需更新的文件
	 * 
	 * @throws JSONException
	 */
	private GroupUpdateFile parseGroupUpdateFile(JSONObject json) throws JSONException {
		// Several keys that parseGroupFile reads as int are read as strings here: type, status,
		// attribute, version and file_category. This parser also reads fcm_time, full_path and
		// owner_name, which parseGroupFile does not.
		GroupUpdateFile updateFileInfo = null;
		if (json != null) {
			updateFileInfo = new GroupUpdateFile();

			if (!json.isNull("nid"))
				updateFileInfo.nid = json.getString("nid");

			if (!json.isNull("gid"))
				updateFileInfo.gid = json.getString("gid");

			if (!json.isNull("qid"))
				updateFileInfo.qid = json.getString("qid");

			if (!json.isNull("pid"))
				updateFileInfo.pid = json.getString("pid");

			if (!json.isNull("name"))
				updateFileInfo.name = json.getString("name");

			if (!json.isNull("type"))
				updateFileInfo.type = json.getString("type");

			// count_size, the create and modify times, download_count, dump_count and fcm_time are
			// read as long.
			if (!json.isNull("count_size"))
				updateFileInfo.count_size = json.getLong("count_size");

			if (!json.isNull("status"))
				updateFileInfo.status = json.getString("status");

			if (!json.isNull("create_time"))
				updateFileInfo.create_time = json.getLong("create_time");

			if (!json.isNull("modify_time"))
				updateFileInfo.modify_time = json.getLong("modify_time");

			if (!json.isNull("attribute"))
				updateFileInfo.attribute = json.getString("attribute");

			if (!json.isNull("file_hash"))
				updateFileInfo.file_hash = json.getString("file_hash");

			if (!json.isNull("version"))
				updateFileInfo.version = json.getString("version");

			if (!json.isNull("mtime"))
				updateFileInfo.mtime = json.getString("mtime");

			if (!json.isNull("scid"))
				updateFileInfo.scid = json.getString("scid");

			if (!json.isNull("file_category"))
				updateFileInfo.file_category = json.getString("file_category");

			if (!json.isNull("download_count"))
				updateFileInfo.download_count = json.getLong("download_count");

			if (!json.isNull("dump_count"))
				updateFileInfo.dump_count = json.getLong("dump_count");

			if (!json.isNull("fcm_time"))
				updateFileInfo.fcm_time = json.getLong("fcm_time");

			if (!json.isNull("remark"))
				updateFileInfo.remark = json.getString("remark");

			if (!json.isNull("full_path"))
				updateFileInfo.full_path = json.getString("full_path");

			if (!json.isNull("owner_name"))
				updateFileInfo.owner_name = json.getString("owner_name");

		}
		return updateFileInfo;
	}

	/**
	 * 解析视频文件下载地址
	 * 
	 * @throws JSONException
	 */
	public GroupVideoFileUrlInfo parseGroupVideoFileUrlInfo(String msgBody) throws JSONException {

		// Only url and file_name are read from data. Each is set independently, so a reply can
		// fill one and leave the other at its default.
		GroupVideoFileUrlInfo info = new GroupVideoFileUrlInfo();

		if (msgBody == null || msgBody.equals(""))
			return info;

		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data"))
			return info;

		json = json.getJSONObject("data");
		if (json == null)
			return info;

		// 视频下载地址
		if (!json.isNull("url"))
			info.url = json.getString("url");

		// 视频文件名
		if (!json.isNull("file_name"))
			info.file_name = json.getString("file_name");

		return info;
	}

	/**
	 * 得到群下载文件（取第一个有效项）
	 * 
	 * @throws JSONException
	 */
	public GroupDownloadFileInfo parseGroupDownloadFileInfo(String msgBody) throws JSONException {

		// Only one download record is kept, taken from data.file_info.
		GroupDownloadFileInfo info = new GroupDownloadFileInfo();

		if (msgBody == null || msgBody.equals(""))
			return info;

		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data")) {
			return info;
		}

		json = json.getJSONObject("data");
		if (json == null)
			return info;

		if (json.isNull("file_info"))
			return info;

		// If file_info holds something other than an array, getJSONArray throws.
		JSONArray jsonArray = json.getJSONArray("file_info");
		if (jsonArray != null) {
			int len = jsonArray.length();
			for (int index = 0; index < len; index++) {
				JSONObject jsonTemp = jsonArray.getJSONObject(index);
				if (jsonTemp != null) {
					// parseGroupDownloadFile returns non-null for any object, so in practice the
					// first element wins. For example, [{"nid":"a"},{"nid":"b"}] yields nid "a",
					// and the second element is never parsed.
					info.downloadFile = parseGroupDownloadFile(jsonTemp);
				}
				// An empty file_info array never enters the loop, which leaves downloadFile null.
				if (info.downloadFile != null)
					break;
			}
		}

		return info;

	}

	/**
	 * 解析转储节点结果
	 * 
	 * @throws JSONException
	 */
	public DumpNodeInfo parseDumpNodeInfoInfo(String msgBody) throws JSONException {

		// Collects the per-item entries found under data.error_list.
		DumpNodeInfo info = new DumpNodeInfo();

		if (msgBody == null || msgBody.equals(""))
			return info;

		JSONObject json = new JSONObject(msgBody);

		// 解析通用信息
		ParseJsonUtil parseJsonUtil = new ParseJsonUtil();
		GeneralInfo generalInfo = parseJsonUtil.parseGeneralInfo(msgBody);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		// 处理错误
		if (json.isNull("data"))
			return info;

		json = json.getJSONObject("data");
		// A reply with data but no error_list returns with error_list left at its default.
		if (json == null || json.isNull("error_list"))
			return info;

		JSONArray jsonArray = json.getJSONArray("error_list");
		if (jsonArray != null) {
			int len = jsonArray.length();
			for (int index = 0; index < len; index++) {
				JSONObject jsonTemp = jsonArray.getJSONObject(index);
				if (jsonTemp != null) {
					// Every entry is added, even one with neither errno nor old_nid. Those fields
					// then keep their defaults. Here errno is read as a string, as parseGeneralInfo
					// reads the top-level errno.
					DumpData data = new DumpData();
					if (!jsonTemp.isNull("errno")) {
						data.errno = jsonTemp.getString("errno");
					}
					if (!jsonTemp.isNull("old_nid")) {
						data.old_nid = jsonTemp.getString("old_nid");
					}
					// The list is created on the first object element, so an empty error_list
					// array leaves the field null.
					if (info.error_list == null) {
						info.error_list = new ArrayList<DumpData>();
					}
					info.error_list.add(data);
				}
			}
		}

		return info;
	}

	/**
	 * 解析群下载文件节点信息
	 * 
	 * @throws JSONException
	 */
	private GroupDownloadFile parseGroupDownloadFile(JSONObject json) throws JSONException {
		// ver is read as int, and ctime, mtime and fsize as long. fpath, fhash, dt and the two URL
		// keys are read as strings.
		GroupDownloadFile downLoadFile = null;
		if (json != null) {
			downLoadFile = new GroupDownloadFile();

			if (!json.isNull("nid"))
				downLoadFile.nid = json.getString("nid");

			if (!json.isNull("fpath"))
				downLoadFile.fpath = json.getString("fpath");

			if (!json.isNull("ver"))
				downLoadFile.ver = json.getInt("ver");

			if (!json.isNull("ctime"))
				downLoadFile.ctime = json.getLong("ctime");

			if (!json.isNull("mtime"))
				downLoadFile.mtime = json.getLong("mtime");

			if (!json.isNull("fsize"))
				downLoadFile.fsize = json.getLong("fsize");

			if (!json.isNull("fhash"))
				downLoadFile.fhash = json.getString("fhash");

			if (!json.isNull("dt"))
				downLoadFile.dt = json.getString("dt");

			// url_1 and url_2 are stored separately, and each may be present without the other.
			if (!json.isNull("url_1"))
				downLoadFile.url_1 = json.getString("url_1");

			if (!json.isNull("url_2"))
				downLoadFile.url_2 = json.getString("url_2");

		}
		return downLoadFile;
	}
}
