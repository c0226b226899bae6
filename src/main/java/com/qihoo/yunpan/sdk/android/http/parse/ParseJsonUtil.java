/*
 * Turns JSON response strings into model objects for file listings, downloads, uploads, sharing,
 * user profiles and client configuration. Every public parse method follows the same path: it
 * returns a freshly constructed model for null or empty input, builds a JSONObject, copies errno
 * and errmsg through parseGeneralInfo, then steps into a nested object (usually "data") and copies
 * each field that is present and not JSON null. File records that appear in several responses are
 * built by the private parseYunFile helper. Nothing is stored between calls, and any malformed or
 * mistyped JSON surfaces to the caller as a JSONException.
 */
package com.qihoo.yunpan.sdk.android.http.parse;

import com.qihoo.yunpan.sdk.android.http.model.BlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.CommonTaskInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadGetMetaInfo;
import com.qihoo.yunpan.sdk.android.http.model.DownloadMetaData;
import com.qihoo.yunpan.sdk.android.http.model.FileCreateDirInfo;
import com.qihoo.yunpan.sdk.android.http.model.FileInfo;
import com.qihoo.yunpan.sdk.android.http.model.FileNodeList;
import com.qihoo.yunpan.sdk.android.http.model.FileVideoUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.GeneralInfo;
import com.qihoo.yunpan.sdk.android.http.model.LinkCreateFileData;
import com.qihoo.yunpan.sdk.android.http.model.LinkShareInfo;
import com.qihoo.yunpan.sdk.android.http.model.PreviewUrlInfo;
import com.qihoo.yunpan.sdk.android.http.model.ShareInfo;
import com.qihoo.yunpan.sdk.android.http.model.ShareNode;
import com.qihoo.yunpan.sdk.android.http.model.ShareNodeInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncAddFileInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetAddrInfo;
import com.qihoo.yunpan.sdk.android.http.model.SyncGetDownloadInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlock;
import com.qihoo.yunpan.sdk.android.http.model.UploadBlockInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadCommitInfo;
import com.qihoo.yunpan.sdk.android.http.model.UploadRequestInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserCenterInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserDetail;
import com.qihoo.yunpan.sdk.android.http.model.UserLevelInfo;
import com.qihoo.yunpan.sdk.android.http.model.UserLoginInfo;
import com.qihoo.yunpan.sdk.android.http.model.YunFile;
import com.qihoo.yunpan.sdk.android.http.model.YunFileNode;
import com.qihoo.yunpan.sdk.android.http.model.YunpanUserConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so separate calls on one instance never affect each other and the methods
 * can be called in any order.
 */
public class ParseJsonUtil {

	/**
	 * Reads only the two top-level status keys; every other parser here calls it to fill its own
	 * errno and errmsg, so its behaviour on odd input is shared by all of them.
	 */
	public GeneralInfo parseGeneralInfo(String jsonStr) throws JSONException {
		GeneralInfo info = new GeneralInfo();
		// Null or "" yields a GeneralInfo whose fields keep their constructor defaults, and no
		// exception is thrown.
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		if (jsonObject != null) {
			// JSONObject.getString throws JSONException when the key is absent, so a response
			// without errno or without errmsg makes this method, and every parser that calls it,
			// fail. A value that reads as "" is not copied, leaving the default in place.
			if (jsonObject.getString("errno") != null && !jsonObject.getString("errno").equals("")) {
				info.errno = jsonObject.getString("errno");
			}
			if (jsonObject.getString("errmsg") != null && !jsonObject.getString("errmsg").equals("")) {
				info.errmsg = jsonObject.getString("errmsg");
			}
		}
		return info;
	}
	
	/**
	 * Fills the download list from data.file_info, one DownloadFileInfo per array element, after
	 * copying the status fields.
	 */
	public SyncGetDownloadInfo parseSyncGetDownloadInfo(String jsonStr) throws JSONException {
		SyncGetDownloadInfo info = new SyncGetDownloadInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		// The same string is parsed again inside parseGeneralInfo, so text that is not valid JSON
		// throws here before the status fields are read.
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		// isNull is true both for a missing key and for an explicit JSON null, so a response with
		// no usable "data" returns with only errno and errmsg set.
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			// Without "file_info" the method returns early, and the list keeps whatever contents
			// the new SyncGetDownloadInfo started with.
			if (jsonObject == null || jsonObject.isNull("file_info")) {
				return info;
			}
			JSONArray jsonArray = jsonObject.getJSONArray("file_info");
			if (jsonArray != null) {
				int len = jsonArray.length();
				// Elements are appended in array order; an element that is not a JSON object makes
				// getJSONObject throw, which aborts the whole parse.
				for (int i = 0; i < len; i++) {
					JSONObject jsonOb = jsonArray.getJSONObject(i);
					if (jsonOb != null) {
						DownloadFileInfo downFile = new DownloadFileInfo();
						// Every entry field, sizes and times included, is read as a string, and
						// any key that is absent or null leaves that field at its default.
						if (!jsonOb.isNull("fpath")) {
							downFile.fpath = jsonOb.getString("fpath");
						}
						if (!jsonOb.isNull("ver")) {
							downFile.ver = jsonOb.getString("ver");
						}
						if (!jsonOb.isNull("ctime")) {
							downFile.ctime = jsonOb.getString("ctime");
						}
						if (!jsonOb.isNull("mtime")) {
							downFile.mtime = jsonOb.getString("mtime");
						}
						if (!jsonOb.isNull("fsize")) {
							downFile.fsize = jsonOb.getString("fsize");
						}
						if (!jsonOb.isNull("fhash")) {
							downFile.fhash = jsonOb.getString("fhash");
						}
						if (!jsonOb.isNull("nid")) {
							downFile.nid = jsonOb.getString("nid");
						}
						if (!jsonOb.isNull("dt")) {
							downFile.dt = jsonOb.getString("dt");
						}
						if (!jsonOb.isNull("url")) {
							downFile.url = jsonOb.getString("url");
						}
						if (!jsonOb.isNull("proxy")) {
							downFile.proxy = jsonOb.getString("proxy");
						}
						// Requires info.data and its file_info list to exist already, because this
						// method never creates them.
						info.data.file_info.add(downFile);
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Reads download metadata and its block list from "data" and returns it together with the
	 * status fields.
	 */
	public DownloadGetMetaInfo parseDownloadGetMetaInfo(String jsonStr) throws JSONException {
		DownloadGetMetaInfo info = new DownloadGetMetaInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			// A new DownloadMetaData is made only when "data" is present, replacing whatever the
			// constructor set, so callers see the constructor's value when "data" is missing or
			// null.
			info.data = new DownloadMetaData();
			if (!jsonObject.isNull("btotal")) {
				info.data.btotal = jsonObject.getString("btotal");
			}
			if (!jsonObject.isNull("fsize")) {
				info.data.fsize = jsonObject.getString("fsize");
			}
			if (!jsonObject.isNull("fctime")) {
				info.data.fctime = jsonObject.getString("fctime");
			}
			if (!jsonObject.isNull("fmtime")) {
				info.data.fmtime = jsonObject.getString("fmtime");
			}
			if (!jsonObject.isNull("ver")) {
				info.data.ver = jsonObject.getString("ver");
			}
			// Each block_info element becomes a BlockInfo, appended in array order so the list
			// index matches the server's order.
			if (!jsonObject.isNull("block_info")) {
				JSONArray block_info_array = jsonObject.getJSONArray("block_info");
				if (block_info_array != null) {
					int len = block_info_array.length();
					for (int i = 0; i < len; i++) {
						JSONObject block_json = block_info_array.getJSONObject(i);
						if (block_json != null) {
							BlockInfo block = new BlockInfo();
							if (!block_json.isNull("bsize")) {
								// bsize and boffset are read as longs, so a value that cannot be
								// converted to a number makes getLong throw; bidx is kept as a
								// string here, unlike the int bidx of upload blocks.
								block.bsize = block_json.getLong("bsize");
							}
							if (!block_json.isNull("boffset")) {
								block.boffset = block_json.getLong("boffset");
							}
							if (!block_json.isNull("bhash")) {
								block.bhash = block_json.getString("bhash");
							}
							if (!block_json.isNull("bidx")) {
								block.bidx = block_json.getString("bidx");
							}
							if (!block_json.isNull("dt")) {
								block.dt = block_json.getString("dt");
							}
							// Depends on DownloadMetaData creating its own block_info list,
							// because the list is never allocated in this method.
							info.data.block_info.add(block);
						}
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Builds one YunFile from a single file object; it returns null only for null input, and
	 * otherwise returns an object whose fields are copied only for keys that are present and not
	 * JSON null. For example, {"nid":"5","type":1} gives nid "5" and type 1, with every other
	 * field at its default.
	 */
	private YunFile parseYunFile(JSONObject jsonObject) throws JSONException {
		YunFile yunFile = null;
		if (jsonObject == null) {
			return yunFile;
		}
		yunFile = new YunFile();
		if (!jsonObject.isNull("nid")) {
			yunFile.nid = jsonObject.getString("nid");
		}
		if (!jsonObject.isNull("qid")) {
			yunFile.qid = jsonObject.getString("qid");
		}
		if (!jsonObject.isNull("pid")) {
			yunFile.pid = jsonObject.getString("pid");
		}
		if (!jsonObject.isNull("name")) {
			yunFile.name = jsonObject.getString("name");
		}
		// type, status, attribute, favorite, version and file_category go through getInt, and
		// count_size, create_time and modify_time through getLong; a non-numeric value in any of
		// them throws and abandons the record.
		if (!jsonObject.isNull("type")) {
			yunFile.type = jsonObject.getInt("type");
		}
		if (!jsonObject.isNull("count_size")) {
			yunFile.count_size = jsonObject.getLong("count_size");
		}
		if (!jsonObject.isNull("status")) {
			yunFile.status = jsonObject.getInt("status");
		}
		if (!jsonObject.isNull("attribute")) {
			yunFile.attribute = jsonObject.getInt("attribute");
		}
		if (!jsonObject.isNull("favorite")) {
			yunFile.favorite = jsonObject.getInt("favorite");
		}
		if (!jsonObject.isNull("create_time")) {
			yunFile.create_time = jsonObject.getLong("create_time");
		}
		if (!jsonObject.isNull("modify_time")) {
			yunFile.modify_time = jsonObject.getLong("modify_time");
		}
		if (!jsonObject.isNull("file_hash")) {
			yunFile.file_hash = jsonObject.getString("file_hash");
		}
		if (!jsonObject.isNull("version")) {
			yunFile.version = jsonObject.getInt("version");
		}
		if (!jsonObject.isNull("mtime")) {
			yunFile.mtime = jsonObject.getString("mtime");
		}
		if (!jsonObject.isNull("scid")) {
			yunFile.scid = jsonObject.getString("scid");
		}
		if (!jsonObject.isNull("thumb")) {
			yunFile.thumb = jsonObject.getString("thumb");
		}
		if (!jsonObject.isNull("preview")) {
			yunFile.preview = jsonObject.getString("preview");
		}
		if (!jsonObject.isNull("file_category")) {
			yunFile.file_category = jsonObject.getInt("file_category");
		}
		if (!jsonObject.isNull("nv")) {
			yunFile.nv = jsonObject.getString("nv");
		}
		return yunFile;
	}
	
	/**
	 * Parses a response whose "data" object is itself a single file record.
	 */
	public YunFileNode parseYunFileNode(String jsonStr) throws JSONException {
		YunFileNode info = new YunFileNode();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			// parseYunFile cannot return null for a non-null object, so info.data is replaced
			// whenever "data" is present.
			YunFile temp = parseYunFile(jsonObject);
			if (temp != null) {
				info.data = temp;
			}
		}
		return info;
	}
	
	/**
	 * Parses a directory listing: an update_key plus the node_list array, each element turned into
	 * a YunFile.
	 */
	public FileNodeList parseFileNodeList(String jsonStr) throws JSONException {
		FileNodeList info = new FileNodeList();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			// update_key is copied as a string and can be passed back to the server in a later
			// request.
			if (!jsonObject.isNull("update_key")) {
				info.data.update_key = jsonObject.getString("update_key");
			}
			// Nodes keep the array's order; a missing or null node_list leaves info.data.node_list
			// as the constructor made it, which is empty unless that constructor fills it.
			if (!jsonObject.isNull("node_list")) {
				JSONArray nodelistArray = jsonObject.getJSONArray("node_list");
				if (nodelistArray != null) {
					int len = nodelistArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject aNode = nodelistArray.getJSONObject(i);
						if (aNode != null) {
							// Each element is handed to the shared file parser, so list entries
							// follow the same typing rules as single-file responses.
							YunFile temp = parseYunFile(aNode);
							if (temp != null) {
								info.data.node_list.add(temp);
							}
						}
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Copies the fields of a newly created share link from "data" into info.data, which must
	 * already exist because it is not created here.
	 */
	public LinkCreateFileData parseLinkCreateFileData(String jsonStr) throws JSONException {
		LinkCreateFileData info = new LinkCreateFileData();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			// type and the four counters are read as ints here, while parseLinkShareInfo reads
			// type and status as strings for similar share data.
			if (!jsonObject.isNull("type")) {
				info.data.type = jsonObject.getInt("type");
			}
			if (!jsonObject.isNull("node_count")) {
				info.data.node_count = jsonObject.getInt("node_count");
			}
			if (!jsonObject.isNull("visit_count")) {
				info.data.visit_count = jsonObject.getInt("visit_count");
			}
			if (!jsonObject.isNull("download_count")) {
				info.data.download_count = jsonObject.getInt("download_count");
			}
			if (!jsonObject.isNull("save_count")) {
				info.data.save_count = jsonObject.getInt("save_count");
			}
			if (!jsonObject.isNull("status")) {
				info.data.status = jsonObject.getInt("status");
			}
			if (!jsonObject.isNull("sid")) {
				info.data.sid = jsonObject.getString("sid");
			}
			if (!jsonObject.isNull("qid")) {
				info.data.qid = jsonObject.getString("qid");
			}
			if (!jsonObject.isNull("shorturl")) {
				info.data.shorturl = jsonObject.getString("shorturl");
			}
			if (!jsonObject.isNull("first_nid")) {
				info.data.first_nid = jsonObject.getString("first_nid");
			}
			if (!jsonObject.isNull("first_scid")) {
				info.data.first_scid = jsonObject.getString("first_scid");
			}
			if (!jsonObject.isNull("nids_md5")) {
				info.data.nids_md5 = jsonObject.getString("nids_md5");
			}
			if (!jsonObject.isNull("password")) {
				info.data.password = jsonObject.getString("password");
			}
			if (!jsonObject.isNull("deadline")) {
				info.data.deadline = jsonObject.getString("deadline");
			}
			if (!jsonObject.isNull("create_time")) {
				info.data.create_time = jsonObject.getString("create_time");
			}
			if (!jsonObject.isNull("url")) {
				info.data.url = jsonObject.getString("url");
			}
			if (!jsonObject.isNull("basename")) {
				info.data.basename = jsonObject.getString("basename");
			}
			if (!jsonObject.isNull("name")) {
				info.data.name = jsonObject.getString("name");
			}
		}
		return info;
	}
	
	/**
	 * Reads client configuration: cid plus one http/https address pair for each service key found
	 * under data.addr, with the upload address optionally replaced by data.proxy.
	 */
	public YunpanUserConfig parseYunpanUserConfig(String jsonStr) throws JSONException {
		YunpanUserConfig info = new YunpanUserConfig();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		// The whole raw response text is kept on the result, so callers can store or re-parse it
		// later.
		info.jsonStr = jsonStr;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			if (!jsonObject.isNull("cid")) {
				info.cid = jsonObject.getString("cid");
			}
			// Each service key under "addr" must hold an array; only element 0 is read and any
			// further entries are ignored.
			if (!jsonObject.isNull("addr")) {
				JSONObject addrObject = jsonObject.getJSONObject("addr");
				if (!addrObject.isNull("dl")) {
					JSONArray tempArray = addrObject.getJSONArray("dl");
					// An empty array is skipped, so the matching address pair keeps its defaults
					// instead of throwing on index 0.
					if (tempArray.length() > 0) {
						JSONObject infoObject = tempArray.getJSONObject(0);
						if (!infoObject.isNull("http")) {
							info.dl_url.http = infoObject.getString("http");
						}
						if (!infoObject.isNull("https")) {
							info.dl_url.https = infoObject.getString("https");
						}
					}
				}
				if (!addrObject.isNull("api")) {
					JSONArray tempArray = addrObject.getJSONArray("api");
					if (tempArray.length() > 0) {
						JSONObject infoObject = tempArray.getJSONObject(0);
						if (!infoObject.isNull("http")) {
							info.api_url.http = infoObject.getString("http");
						}
						if (!infoObject.isNull("https")) {
							info.api_url.https = infoObject.getString("https");
						}
					}
				}
				if (!addrObject.isNull("q")) {
					JSONArray tempArray = addrObject.getJSONArray("q");
					if (tempArray.length() > 0) {
						JSONObject infoObject = tempArray.getJSONObject(0);
						if (!infoObject.isNull("http")) {
							info.q_url.http = infoObject.getString("http");
						}
						if (!infoObject.isNull("https")) {
							info.q_url.https = infoObject.getString("https");
						}
					}
				}
				if (!addrObject.isNull("wapi")) {
					JSONArray tempArray = addrObject.getJSONArray("wapi");
					if (tempArray.length() > 0) {
						JSONObject infoObject = tempArray.getJSONObject(0);
						if (!infoObject.isNull("http")) {
							info.wapi_url.http = infoObject.getString("http");
						}
						if (!infoObject.isNull("https")) {
							info.wapi_url.https = infoObject.getString("https");
						}
					}
				}
				if (!addrObject.isNull("up")) {
					JSONArray tempArray = addrObject.getJSONArray("up");
					if (tempArray.length() > 0) {
						JSONObject infoObject = tempArray.getJSONObject(0);
						if (!infoObject.isNull("http")) {
							info.up_url.http = infoObject.getString("http");
						}
						if (!infoObject.isNull("https")) {
							info.up_url.https = infoObject.getString("https");
						}
					}
				}
				
				// "proxy" is checked only inside the "addr" branch, so a proxy block in a response
				// without "addr" is never read.
				if (!jsonObject.isNull("proxy")) {
					addrObject = jsonObject.getJSONObject("proxy");
					if (!addrObject.isNull("up")) {
						JSONArray tempArray = addrObject.getJSONArray("up");
						if (tempArray.length() > 0) {
							JSONObject infoObject = tempArray.getJSONObject(0);
							if (!infoObject.isNull("http")) {
								// Proxy upload addresses override addr.up only when non-empty. For
								// example, addr.up[0].http "A" with proxy.up[0].http "" keeps "A",
								// while proxy "B" replaces it with "B".
								if (!infoObject.getString("http").equals("")) {
									info.up_url.http = infoObject.getString("http");
								}
							}
							if (!infoObject.isNull("https")) {
								if (!infoObject.getString("https").equals("")) {
									info.up_url.https = infoObject.getString("https");
								}
							}
						}
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Reads the result of adding a file: token, found flag, upload address, version and, when
	 * present, the resulting file record.
	 */
	public SyncAddFileInfo parseSyncAddFileInfo(String jsonStr) throws JSONException {
		SyncAddFileInfo info = new SyncAddFileInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			// autoCommit, tk, up and ver are kept as strings; found is the only field here read
			// with getInt.
			if (!jsonObject.isNull("autoCommit")) {
				info.data.autoCommit = jsonObject.getString("autoCommit");
			}
			if (!jsonObject.isNull("tk")) {
				info.data.tk = jsonObject.getString("tk");
			}
			if (!jsonObject.isNull("found")) {
				info.data.found = jsonObject.getInt("found");
			}
			if (!jsonObject.isNull("up")) {
				info.data.up = jsonObject.getString("up");
			}
			if (!jsonObject.isNull("ver")) {
				info.data.ver = jsonObject.getString("ver");
			}
			// "file" is read last because jsonObject is reassigned to the nested file object, so
			// any data field read after this point would come from the wrong object.
			if (!jsonObject.isNull("file")) {
				jsonObject = jsonObject.getJSONObject("file");
				if (jsonObject != null) {
					YunFile temp = parseYunFile(jsonObject);
					if (temp != null) {
						info.data.file = temp;
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Same layout as parseSyncAddFileInfo, with one extra "proxy" string copied into info.data.
	 */
	public SyncGetAddrInfo parseSyncGetAddrInfo(String jsonStr) throws JSONException  {
		SyncGetAddrInfo info = new SyncGetAddrInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			if (!jsonObject.isNull("autoCommit")) {
				info.data.autoCommit = jsonObject.getString("autoCommit");
			}
			if (!jsonObject.isNull("tk")) {
				info.data.tk = jsonObject.getString("tk");
			}
			if (!jsonObject.isNull("found")) {
				info.data.found = jsonObject.getInt("found");
			}
			if (!jsonObject.isNull("up")) {
				info.data.up = jsonObject.getString("up");
			}
			// proxy is read as a plain string here, unlike the proxy object handled in
			// parseYunpanUserConfig.
			if (!jsonObject.isNull("proxy")) {
				info.data.proxy = jsonObject.getString("proxy");
			}
			if (!jsonObject.isNull("ver")) {
				info.data.ver = jsonObject.getString("ver");
			}
			// Kept as the final step for the same reason as in parseSyncAddFileInfo: jsonObject is
			// reassigned to the file object.
			if (!jsonObject.isNull("file")) {
				jsonObject = jsonObject.getJSONObject("file");
				if (jsonObject != null) {
					YunFile temp = parseYunFile(jsonObject);
					if (temp != null) {
						info.data.file = temp;
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Reads an upload request's total block count, task id and per-block state list.
	 */
	public UploadRequestInfo parseUploadRequestInfo(String jsonStr) throws JSONException {
		UploadRequestInfo info = new UploadRequestInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			
			if (!jsonObject.isNull("btotal")) {
				info.data.btotal = jsonObject.getInt("btotal");
			}
			if (!jsonObject.isNull("tid")) {
				info.data.tid = jsonObject.getString("tid");
			}
			// When block_info is present a new empty list replaces the existing one, so blocks
			// from the constructor never mix with parsed blocks; when it is absent the
			// constructor's list is left as is.
			if (!jsonObject.isNull("block_info")) {
				info.data.block_info = new ArrayList<UploadBlock>();
				JSONArray block_info_array = jsonObject.getJSONArray("block_info");
				if (block_info_array != null) {
					int len = block_info_array.length();
					for (int i = 0; i < len; i++) {
						JSONObject block_json = block_info_array.getJSONObject(i);
						if (block_json != null) {
							UploadBlock block = new UploadBlock();
							if (!block_json.isNull("bsize")) {
								block.bsize = block_json.getLong("bsize");
							}
							if (!block_json.isNull("boffset")) {
								block.boffset = block_json.getLong("boffset");
							}
							if (!block_json.isNull("bhash")) {
								block.bhash = block_json.getString("bhash");
							}
							if (!block_json.isNull("bidx")) {
								// bidx is read as an int here, whereas download blocks keep it as
								// a string.
								block.bidx = block_json.getInt("bidx");
							}
							if (!block_json.isNull("qid")) {
								block.qid = block_json.getString("qid");
							}
							if (!block_json.isNull("tid")) {
								block.tid = block_json.getString("tid");
							}
							if (!block_json.isNull("found")) {
								// found, status and state are separate ints copied as given,
								// without any check of their values.
								block.found = block_json.getInt("found");
							}
							if (!block_json.isNull("status")) {
								block.status = block_json.getInt("status");
							}
							if (!block_json.isNull("state")) {
								block.state = block_json.getInt("state");
							}
							info.data.block_info.add(block);
						}
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Reads the single "interval" value, as a string, from the response to a block upload.
	 */
	public UploadBlockInfo parseUploadBlockInfo(String jsonStr) throws JSONException {
		UploadBlockInfo info = new UploadBlockInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			if (!jsonObject.isNull("interval")) {
				info.data.interval = jsonObject.getString("interval");
			}
		}
		return info;
	}
	
	/**
	 * Reads the commit result: version, token, autoCommit flag and the committed file record.
	 */
	public UploadCommitInfo parseUploadCommitInfo(String jsonStr) throws JSONException {
		UploadCommitInfo info = new UploadCommitInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			if (!jsonObject.isNull("ver")) {
				info.data.ver = jsonObject.getString("ver");
			}
			if (!jsonObject.isNull("tk")) {
				info.data.tk = jsonObject.getString("tk");
			}
			if (!jsonObject.isNull("autoCommit")) {
				info.data.autoCommit = jsonObject.getString("autoCommit");
			}
			// Placed last because jsonObject is reassigned to the nested file object.
			if (!jsonObject.isNull("file")) {
				jsonObject = jsonObject.getJSONObject("file");
				if (jsonObject != null) {
					YunFile temp = parseYunFile(jsonObject);
					if (temp != null) {
						info.data.file = temp;
					}
				}
			}
		}
		return info;
	}
	
	/**
	 * Copies profile, login and storage figures from "data" into info.data.
	 */
	public UserDetail parseUserDetail(String jsonStr) throws JSONException {
		UserDetail info = new UserDetail();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			
			if (!jsonObject.isNull("level")) {
				info.data.level = jsonObject.getInt("level");
			}
			if (!jsonObject.isNull("qid")) {
				info.data.qid = jsonObject.getString("qid");
			}
			// Login time, login count and every size or count figure are read as longs, so values
			// beyond the int range are kept intact; status is kept as a string.
			if (!jsonObject.isNull("last_login_time")) {
				info.data.last_login_time = jsonObject.getLong("last_login_time");
			}
			if (!jsonObject.isNull("last_login_ip")) {
				info.data.last_login_ip = jsonObject.getString("last_login_ip");
			}
			if (!jsonObject.isNull("login_count")) {
				info.data.login_count = jsonObject.getLong("login_count");
			}
			if (!jsonObject.isNull("max_file_size")) {
				info.data.max_file_size = jsonObject.getLong("max_file_size");
			}
			if (!jsonObject.isNull("count_node")) {
				info.data.count_node = jsonObject.getLong("count_node");
			}
			if (!jsonObject.isNull("used_size")) {
				info.data.used_size = jsonObject.getLong("used_size");
			}
			if (!jsonObject.isNull("total_size")) {
				info.data.total_size = jsonObject.getLong("total_size");
			}
			if (!jsonObject.isNull("ver")) {
				info.data.ver = jsonObject.getLong("ver");
			}
			if (!jsonObject.isNull("status")) {
				info.data.status = jsonObject.getString("status");
			}
			if (!jsonObject.isNull("init_size")) {
				info.data.init_size = jsonObject.getLong("init_size");
			}
			if (!jsonObject.isNull("image_url")) {
				info.data.image_url = jsonObject.getString("image_url");
			}
			if (!jsonObject.isNull("nickName")) {
				info.data.nickName = jsonObject.getString("nickName");
			}
			if (!jsonObject.isNull("userName")) {
				info.data.userName = jsonObject.getString("userName");
			}
		}
		return info;
	}
	
	/**
	 * Copies level and experience figures from "data" into info.data.
	 */
	public UserLevelInfo parseUserLevel(String jsonStr) throws JSONException {
		UserLevelInfo info = new UserLevelInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			
			if (!jsonObject.isNull("level")) {
				info.data.level = jsonObject.getInt("level");
			}
			if (!jsonObject.isNull("nextlevel")) {
				info.data.nextlevel = jsonObject.getInt("nextlevel");
			}			
			if (!jsonObject.isNull("exp")) {
				info.data.exp = jsonObject.getLong("exp");
			}
			if (!jsonObject.isNull("nextexp")) {
				info.data.nextexp = jsonObject.getLong("nextexp");
			}
			if (!jsonObject.isNull("current_level_minexp")) {
				info.data.current_level_minexp = jsonObject.getLong("current_level_minexp");
			}
			if (!jsonObject.isNull("upgrade_exp")) {
				info.data.upgrade_exp = jsonObject.getLong("upgrade_exp");
			}
			// upgrade_progress is read with getInt, so a fractional JSON number is truncated by
			// the library rather than rounded.
			if (!jsonObject.isNull("upgrade_progress")) {
				info.data.upgrade_progress = jsonObject.getInt("upgrade_progress");
			}			
		}
		return info;
	}
	
	/**
	 * Unlike the other parsers, this reads Q and T from the top level and the user object from
	 * "user" rather than "data".
	 */
	public UserCenterInfo parseUserCenterInfo(String jsonStr) throws JSONException {
		UserCenterInfo info = new UserCenterInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		// Q and T are copied as strings whenever present, whatever the state of the "user" key.
		if (!jsonObject.isNull("Q")) {
			info.Q = jsonObject.getString("Q");
		}
		if (!jsonObject.isNull("T")) {
			info.T = jsonObject.getString("T");
		}
		// Only qid is taken from the "user" object; any other keys in it are ignored.
		if (!jsonObject.isNull("user")) {
			jsonObject = jsonObject.getJSONObject("user");
			if (jsonObject == null) {
				return info;
			}
			if (!jsonObject.isNull("qid")) {
				info.user.qid = jsonObject.getString("qid");
			}
		}
		return info;
	}
	
	/**
	 * Copies qid and token from "data" after the status fields.
	 */
	public UserLoginInfo parseUserLoginInfo(String jsonStr) throws JSONException {
		UserLoginInfo info = new UserLoginInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			if (!jsonObject.isNull("qid")) {
				info.data.qid = jsonObject.getString("qid");
			}
			if (!jsonObject.isNull("token")) {
				info.data.token = jsonObject.getString("token");
			}
		}
		return info;
	}
	
	/**
	 * The created directory comes back as a single file record in "data", so it goes through the
	 * shared file parser.
	 */
	public FileCreateDirInfo parseFileCreateDirInfo(String jsonStr) throws JSONException {
		FileCreateDirInfo info = new FileCreateDirInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			
			YunFile temp = parseYunFile(jsonObject);
			if (temp != null) {
				info.data = temp;
			}
		}
		return info;
	}
	
	/**
	 * The two reward figures are stored directly on info, not on a nested data object as in most
	 * parsers here.
	 */
	public CommonTaskInfo parseCommonTaskInfo(String jsonStr) throws JSONException {
		CommonTaskInfo info = new CommonTaskInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			
			if (!jsonObject.isNull("reward_size")) {
				info.reward_size = jsonObject.getLong("reward_size");
			}
			if (!jsonObject.isNull("reward_exp")) {
				info.reward_exp = jsonObject.getLong("reward_exp");
			}
		}
		return info;
	}
	
	/**
	 * Parses a single file record from "data"; same flow as parseYunFileNode and
	 * parseFileCreateDirInfo.
	 */
	public FileInfo pasrseFileInfo(String jsonStr) throws JSONException {
		FileInfo info = new FileInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			
			YunFile temp = parseYunFile(jsonObject);
			if (temp != null) {
				info.data = temp;
			}
		}
		return info;
	}
	
	/**
	 * Here "data" is the URL itself, read with getString, rather than an object holding fields.
	 */
	public FileVideoUrlInfo pasrseFileVideoInfo(String jsonStr) throws JSONException {
		FileVideoUrlInfo info = new FileVideoUrlInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);

		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;

		if (!jsonObject.isNull("data")) {
			info.url = jsonObject.getString("data");
		}
		return info;
	}
	
	/**
	 * Builds a map from node id to preview URL out of data.urls; the nid list acts only as an
	 * entry condition.
	 */
	public PreviewUrlInfo pasrsePreviewUrlInfo(String jsonStr, ArrayList<String> nidList) throws JSONException {
		PreviewUrlInfo info = new PreviewUrlInfo();
		// A null or empty nidList returns a blank result before any parsing, so even errno and
		// errmsg stay at their defaults.
		if (jsonStr == null || jsonStr.equals("") || nidList == null || nidList.isEmpty()) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);

		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			// There is no null check after getJSONObject here; a "data" value that is not an
			// object makes getJSONObject throw.
			jsonObject = jsonObject.getJSONObject("data");
			
			if (!jsonObject.isNull("urls")) {
				JSONArray tempArray = jsonObject.getJSONArray("urls");
				if (tempArray != null) {
					
					// The map is created only once "urls" is found, so a response without it
					// leaves info.urls as the constructor set it.
					if (info.urls == null) {
						info.urls = new HashMap<String, String>();
					}
					
					int len = tempArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject nodeJson = tempArray.getJSONObject(i);
						if (nodeJson != null) {
							String nid = "";
							String url = "";
							if (!nodeJson.isNull("nid")) {
								nid = nodeJson.getString("nid");
							}
							if (!nodeJson.isNull("url")) {
								url = nodeJson.getString("url");
							}
							// Entries with a missing or empty nid or url are dropped, and a
							// repeated nid overwrites the earlier URL. For example,
							// [{nid:"a",url:"u1"},{nid:"a",url:"u2"},{nid:"b"}] yields {a=u2}.
							if (nid != null && !nid.equals("") && url != null && !url.equals("")) {
								info.urls.put(nid, url);
							}
						}
					}
					
				}
			}
		}
		return info;
	}
	
	/**
	 * Copies a share link's details from "data" into a new ShareInfo.
	 */
	public LinkShareInfo parseLinkShareInfo(String jsonStr) throws JSONException {
		LinkShareInfo info = new LinkShareInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			// shareInfo is created as soon as "data" is present, so callers get a non-null
			// shareInfo even when every field is missing.
			info.shareInfo = new ShareInfo();
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			
			if (!jsonObject.isNull("sid")) {
				info.shareInfo.sid = jsonObject.getString("sid");
			}
			if (!jsonObject.isNull("qid")) {
				info.shareInfo.qid = jsonObject.getString("qid");
			}
			if (!jsonObject.isNull("shorturl")) {
				info.shareInfo.shorturl = jsonObject.getString("shorturl");
			}
			// type and status are strings here, while counters such as node_count are read with
			// getInt and throw on non-numeric text.
			if (!jsonObject.isNull("type")) {
				info.shareInfo.type = jsonObject.getString("type");
			}
			if (!jsonObject.isNull("title")) {
				info.shareInfo.title = jsonObject.getString("title");
			}
			if (!jsonObject.isNull("first_nid")) {
				info.shareInfo.first_nid = jsonObject.getString("first_nid");
			}
			if (!jsonObject.isNull("first_scid")) {
				info.shareInfo.first_scid = jsonObject.getString("first_scid");
			}
			if (!jsonObject.isNull("node_count")) {
				info.shareInfo.node_count = jsonObject.getInt("node_count");
			}
			if (!jsonObject.isNull("nids_md5")) {
				info.shareInfo.nids_md5 = jsonObject.getString("nids_md5");
			}
			if (!jsonObject.isNull("password")) {
				info.shareInfo.password = jsonObject.getString("password");
			}
			if (!jsonObject.isNull("visit_count")) {
				info.shareInfo.visit_count = jsonObject.getInt("visit_count");
			}
			if (!jsonObject.isNull("download_count")) {
				info.shareInfo.download_count = jsonObject.getInt("download_count");
			}
			if (!jsonObject.isNull("save_count")) {
				info.shareInfo.save_count = jsonObject.getInt("save_count");
			}
			if (!jsonObject.isNull("status")) {
				info.shareInfo.status = jsonObject.getString("status");
			}
			if (!jsonObject.isNull("deadline")) {
				info.shareInfo.deadline = jsonObject.getString("deadline");
			}
			if (!jsonObject.isNull("create_time")) {
				info.shareInfo.create_time = jsonObject.getString("create_time");
			}
			if (!jsonObject.isNull("mtime")) {
				info.shareInfo.mtime = jsonObject.getString("mtime");
			}
			if (!jsonObject.isNull("username")) {
				info.shareInfo.username = jsonObject.getString("username");
			}
			if (!jsonObject.isNull("sharename")) {
				info.shareInfo.sharename = jsonObject.getString("sharename");
			}
			if (!jsonObject.isNull("showurl")) {
				info.shareInfo.showurl = jsonObject.getString("showurl");
			}
		}
		return info;
	}
	
	/**
	 * Turns the data.nodelist array of a share into ShareNode objects, kept in array order.
	 */
	public ShareNodeInfo parseShareNodeInfo(String jsonStr) throws JSONException {
		ShareNodeInfo info = new ShareNodeInfo();
		if (jsonStr == null || jsonStr.equals("")) {
			return info;
		}
		JSONObject jsonObject = new JSONObject(jsonStr);
		
		GeneralInfo generalInfo = parseGeneralInfo(jsonStr);
		info.errno = generalInfo.errno;
		info.errmsg = generalInfo.errmsg;
		
		if (!jsonObject.isNull("data")) {
			jsonObject = jsonObject.getJSONObject("data");
			if (jsonObject == null) {
				return info;
			}
			
			// The key is "nodelist", not the "node_list" used by parseFileNodeList.
			if (!jsonObject.isNull("nodelist")) {
				JSONArray nodelistArray = jsonObject.getJSONArray("nodelist");
				if (nodelistArray != null) {
					int len = nodelistArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject nodeJson = nodelistArray.getJSONObject(i);
						if (nodeJson != null) {
							
							ShareNode node = new ShareNode();
							
							if (!nodeJson.isNull("qid")) {
								node.qid = nodeJson.getString("qid");
							}
							if (!nodeJson.isNull("sid")) {
								node.sid = nodeJson.getString("sid");
							}
							if (!nodeJson.isNull("nid")) {
								node.nid = nodeJson.getString("nid");
							}
							if (!nodeJson.isNull("pid")) {
								node.pid = nodeJson.getString("pid");
							}
							if (!nodeJson.isNull("scid")) {
								node.scid = nodeJson.getString("scid");
							}
							if (!nodeJson.isNull("name")) {
								node.name = nodeJson.getString("name");
							}
							// In contrast to YunFile, type, status, create_time and file_category
							// are kept as strings; only count_size (long) and is_check (int) are
							// numeric.
							if (!nodeJson.isNull("type")) {
								node.type = nodeJson.getString("type");
							}
							if (!nodeJson.isNull("file_hash")) {
								node.file_hash = nodeJson.getString("file_hash");
							}
							if (!nodeJson.isNull("create_time")) {
								node.create_time = nodeJson.getString("create_time");
							}
							if (!nodeJson.isNull("count_size")) {
								node.count_size = nodeJson.getLong("count_size");
							}
							if (!nodeJson.isNull("status")) {
								node.status = nodeJson.getString("status");
							}
							if (!nodeJson.isNull("file_category")) {
								node.file_category = nodeJson.getString("file_category");
							}
							if (!nodeJson.isNull("server_time")) {
								node.server_time = nodeJson.getString("server_time");
							}
							if (!nodeJson.isNull("is_check")) {
								node.is_check = nodeJson.getInt("is_check");
							}
							
							// The list is created on the first parsed node, so an empty or missing
							// array leaves nodelist as the constructor set it.
							if (info.nodelist == null) {
								info.nodelist = new ArrayList<ShareNode>();
							}
							info.nodelist.add(node);
						}
					}
				}
			}
		}
		return info;
	}
	
}
