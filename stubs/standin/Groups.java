// Stand-in of the cloud-disk server (stubs/), for tests and tries on this machine only.
package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server (see StandInServer): groups and the group methods.
 *
 * A group has an owner, members, a join code, a hot flag, a cluster id (gcid: its methods are
 * asked on host "gapi" + gcid + ".yunpan.360.cn") and a file tree whose files' blocks are kept in
 * State.blocks / State.fileBlocks like every other stored file. No SDK call makes a group or puts
 * a file in one, so the public setup calls below (createGroup, putGroupFile, announce) do that;
 * everything else goes through the methods.
 *
 * Rights: only members (the owner included) see a group's files and change them; anyone signed in
 * sees a group's name and counts; only the owner disbands; the owner cannot quit.
 * Conventions of these replies: file "type" 1 = file, 2 = folder; "user_role" 1 = owner,
 * 2 = member, 0 = none; "file_category" 0 other, 1 picture, 2 document, 3 music, 4 video, -1 folder.
 */
public final class Groups {

	/** the cluster groups are made on unless a setup call names another */
	public static final String DEFAULT_GCID = "7";
	/** what a group may hold */
	static final long GROUP_TOTAL_SIZE = 10L * 1024 * 1024 * 1024;

	/** errnos of the group methods (none is an SDK code nor a token code) */
	public static final String NO_GROUP = "10010";
	public static final String NOT_MEMBER = "10011";
	public static final String NOT_OWNER = "10012";
	public static final String WRONG_CODE = "10013";
	public static final String ALREADY_MEMBER = "10014";
	public static final String OWNER_CANNOT_QUIT = "10015";
	public static final String WRONG_CLUSTER = "10016";
	public static final String NO_NODE = "10020";
	public static final String EXISTS = "10021";
	public static final String BAD_PARAM = "10022";
	public static final String WRONG_KIND = "10023";
	public static final String NOT_VIDEO = "10024";

	private static final String[] VIDEO = {"mp4", "avi", "mkv", "mov", "flv", "3gp", "rmvb", "rm", "wmv", "m4v", "ts", "mpg", "mpeg"};
	private static final String[] PICTURE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
	private static final String[] DOCUMENT = {"txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf"};
	private static final String[] MUSIC = {"mp3", "wav", "wma", "aac", "flac", "ogg", "m4a"};

	private final StandInServer server;
	private final Map<String, Group> groups = new ConcurrentHashMap<String, Group>();
	/** video URL tickets handed out: ticket → {gid, nid} */
	private final Map<String, String[]> videoTickets = new ConcurrentHashMap<String, String[]>();

	/** what the group keeps of one node besides the node itself */
	private static final class Meta {
		String qid;
		long seq;
		long changed;
		long downloads;
		long dumps;
	}

	private final class Group {
		final String gid = server.state.nextId();
		final String ownerQid;
		final String gcid;
		String name;
		String code;
		boolean hot;
		final long ctime = now();
		long mtime = ctime;
		/** qid → time joined, the owner first */
		final Map<String, Long> members = new LinkedHashMap<String, Long>();
		final State.Tree tree = server.state.new Tree();
		/** by nid */
		final Map<String, Meta> meta = new HashMap<String, Meta>();
		final List<JSONObject> announcements = new ArrayList<JSONObject>();
		long seq = 0;

		Group(String ownerQid, String name, String code, boolean hot, String gcid) {
			this.ownerQid = ownerQid;
			this.name = name;
			this.code = code;
			this.hot = hot;
			this.gcid = gcid;
			members.put(ownerQid, ctime);
		}

		boolean isMember(String qid) {
			return members.containsKey(qid);
		}

		int role(String qid) {
			return ownerQid.equals(qid) ? 1 : isMember(qid) ? 2 : 0;
		}

		Meta meta(State.Node n) {
			Meta m = meta.get(n.nid);
			if (m == null) {
				m = new Meta();
				m.qid = ownerQid;
				m.changed = n.mtime;
				meta.put(n.nid, m);
			}
			return m;
		}

		/** marks a node changed now by a user */
		void touch(State.Node n, String qid) {
			Meta m = meta(n);
			m.qid = qid;
			m.seq = ++seq;
			m.changed = now();
			mtime = m.changed;
		}

		/** marks every node the group has not seen yet (folders made on the way) as made by a user */
		void adopt(String qid) {
			for (State.Node n : new ArrayList<State.Node>(tree.nodes.values())) {
				if (!n.path.equals("/") && !meta.containsKey(n.nid)) {
					touch(n, qid);
				}
			}
		}
	}

	Groups(StandInServer server) {
		this.server = server;
		on("GroupInfo.getUserMaxGroupCidByQid", this::maxGroupCid);
		on("GroupInfo.getUserGroupList", this::userGroupList);
		on("GroupInfo.getHotGroupsList", this::hotGroupsList);
		on("GroupInfo.getGroupInfoByGid", this::groupInfo);
		on("GroupInfo.applyJoin", this::applyJoin);
		on("GroupInfo.disbanded", this::disband);
		on("GroupInfo.memberQuit", this::memberQuit);
		on("GroupFile.getNodeList", this::nodeList);
		on("GroupFile.getNodeBaseInfoList", this::nodeList);
		on("GroupFile.createDir", this::createDir);
		on("GroupFile.rename", this::rename);
		on("GroupFile.move", this::move);
		on("GroupFile.recycle", this::recycle);
		on("GroupFile.getLatestUpdateFiles", this::latestUpdateFiles);
		on("GroupFile.dumpFileFromGroupToPan", this::dumpFiles);
		on("GroupFile.dumpDirFromGroupToPan", this::dumpDir);
		on("GroupSync.getVideoDownLoadUrl", this::videoUrl);
		on("GroupSync.getDownloadInfo", this::downloadInfo);
	}

	/** each method runs alone against the group state, after the token check */
	private interface UserHandler {
		void handle(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception;
	}

	private void on(String method, UserHandler handler) {
		server.register(method, (request, reply) -> {
			State.User user = server.user(request, reply, StandInServer.GROUP_TOKEN_INVALID);
			if (user != null) {
				synchronized (this) {
					handler.handle(request, reply, user);
				}
			}
		});
	}

	// ---- setup calls (no SDK call makes groups or puts files in them) ----

	/** a new group on the default cluster; its gid */
	public String createGroup(String ownerQid, String name, String code, boolean hot) {
		return createGroup(ownerQid, name, code, hot, DEFAULT_GCID);
	}

	/** a new group on cluster gcid, owned by a known user; its gid */
	public synchronized String createGroup(String ownerQid, String name, String code, boolean hot, String gcid) {
		if (!server.state.usersByQid.containsKey(ownerQid)) {
			throw new IllegalArgumentException("no user " + ownerQid);
		}
		Group g = new Group(ownerQid, name, code, hot, gcid);
		groups.put(g.gid, g);
		return g.gid;
	}

	/**
	 * Puts a file at a path of a group's tree (folders made on the way; one at the path is
	 * replaced, its version counted on), put by the owner. The content is stored in 512 KiB
	 * blocks by the lowercase SHA-1 hex of each; file hash = SHA-1 hex of the blocks' hex strings
	 * one after another. Returns the file's nid.
	 */
	public synchronized String putGroupFile(String gid, String path, byte[] content) throws Exception {
		Group g = groups.get(gid);
		if (g == null) {
			throw new IllegalArgumentException("no group " + gid);
		}
		if (!path.startsWith("/")) {
			path = "/" + path;
		}
		if (path.endsWith("/")) {
			throw new IllegalArgumentException("a file path may not end in /");
		}
		State.Node old = g.tree.get(path);
		State.Node n = server.state.new Node(path, false);
		server.state.store(n, content);
		if (old != null) {
			n.version = old.version + 1;
		}
		g.tree.put(n);
		g.adopt(g.ownerQid);
		g.touch(n, g.ownerQid);
		return n.nid;
	}

	/** a new announcement of the group, by its owner */
	public synchronized void announce(String gid, String content) throws Exception {
		Group g = groups.get(gid);
		if (g == null) {
			throw new IllegalArgumentException("no group " + gid);
		}
		String t = String.valueOf(now());
		g.announcements.add(new JSONObject().put("id", server.state.nextId()).put("gid", gid).put("cqid", g.ownerQid)
				.put("mqid", g.ownerQid).put("content", content).put("ctime", t).put("mtime", t));
	}

	/** the cluster id of a group, null when there is none */
	public String gcid(String gid) {
		Group g = groups.get(gid);
		return g == null ? null : g.gcid;
	}


	// ---- GroupInfo ----

	private void maxGroupCid(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		String max = null;
		for (Group g : groups.values()) {
			if (g.isMember(user.qid) && (max == null || Long.parseLong(g.gcid) > Long.parseLong(max))) {
				max = g.gcid;
			}
		}
		reply.data().put("gcid", max == null ? DEFAULT_GCID : max);
	}

	private void userGroupList(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		String cluster = hostGcid(request);
		JSONArray list = new JSONArray();
		for (Group g : sorted()) {
			if (g.isMember(user.qid) && (cluster == null || cluster.equals(g.gcid))) {
				list.put(groupJson(g, user));
			}
		}
		reply.data().put("grouplist", list);
	}

	/** the hot groups of every cluster, each with its own cid */
	private void hotGroupsList(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		JSONArray list = new JSONArray();
		for (Group g : sorted()) {
			if (g.hot) {
				list.put(groupJson(g, user));
			}
		}
		reply.data().put("hot_group_list", list);
	}

	/** name and counts to anyone; announcements (item AN) and space (item FA) to members only */
	private void groupInfo(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = onCluster(request, reply);
		if (g == null) {
			return;
		}
		JSONObject data = reply.data().put("cid", g.gcid).put("gid", g.gid).put("cqid", g.ownerQid).put("name", g.name)
				.put("logo", "").put("ctime", String.valueOf(g.ctime)).put("mtime", String.valueOf(g.mtime))
				.put("remark", "").put("status", 1).put("category_id", "0").put("attorn_time", "0")
				.put("user_count", g.members.size()).put("type", "0").put("is_allow_join", 1)
				.put("create_user_name", userName(g.ownerQid));
		List<String> items = java.util.Arrays.asList(request.param("item").split("\\|"));
		if (g.isMember(user.qid) && items.contains("AN")) {
			data.put("announcement", new JSONArray(g.announcements));
		}
		if (g.isMember(user.qid) && items.contains("FA")) {
			data.put("fs_attribute", new JSONObject().put("total_size", GROUP_TOTAL_SIZE)
					.put("used_size", g.tree.usedSize()).put("count_node", g.tree.nodes.size() - 1));
		}
	}

	private void applyJoin(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = group(request, reply);
		if (g == null) {
			return;
		}
		if (g.isMember(user.qid)) {
			reply.error(ALREADY_MEMBER, "already a member");
		} else if (!g.code.equals(request.param("code"))) {
			reply.error(WRONG_CODE, "wrong join code");
		} else {
			g.members.put(user.qid, now());
		}
	}

	private void disband(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = group(request, reply);
		if (g == null) {
			return;
		}
		if (!g.ownerQid.equals(user.qid)) {
			reply.error(NOT_OWNER, "only the owner disbands a group");
			return;
		}
		groups.remove(g.gid);
	}

	private void memberQuit(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = group(request, reply);
		if (g == null) {
			return;
		}
		if (g.ownerQid.equals(user.qid)) {
			reply.error(OWNER_CANNOT_QUIT, "the owner cannot quit; disband instead");
		} else if (!g.isMember(user.qid)) {
			reply.error(NOT_MEMBER, "not a member");
		} else {
			g.members.remove(user.qid);
		}
	}

	// ---- GroupFile ----

	/** getNodeList for members; getNodeBaseInfoList (query code) also for those who know the join code */
	private void nodeList(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		boolean base = request.method.equals("GroupFile.getNodeBaseInfoList");
		Group g = onCluster(request, reply);
		if (g == null) {
			return;
		}
		if (!g.isMember(user.qid)) {
			if (!base) {
				reply.error(NOT_MEMBER, "only members see a group's files");
				return;
			}
			if (!g.code.equals(request.param("code"))) {
				reply.error(WRONG_CODE, "wrong join code");
				return;
			}
		}
		String dir = dirPath(request.param("path"));
		State.Node folder = dir == null ? null : g.tree.get(dir);
		if (folder == null) {
			reply.error(NO_NODE, "no such folder");
			return;
		}
		List<State.Node> children = g.tree.children(dir);
		Comparator<State.Node> order;
		String key = request.param("skey");
		if (key.equals("mtime")) {
			order = Comparator.comparingLong(n -> n.mtime);
		} else if (key.equals("fsize")) {
			order = Comparator.comparingLong(n -> n.size);
		} else {
			order = Comparator.comparing(n -> n.path);
		}
		order = order.thenComparing(n -> n.path);
		if (request.param("isdesc").equals("1")) {
			order = order.reversed();
		}
		Collections.sort(children, Comparator.<State.Node, Boolean>comparing(n -> !n.dir).thenComparing(order));
		JSONArray list = new JSONArray();
		for (State.Node n : page(children, request)) {
			list.put(fileJson(g, n, base));
		}
		reply.data().put("curr_dir_is_lock", false).put("curr_dir_is_check", false)
				.put("retnum", list.length()).put("node_list", list);
	}

	private void createDir(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		String dir = dirPath(request.param("dname"));
		if (dir == null || dir.equals("/")) {
			reply.error(BAD_PARAM, "dname needed");
		} else if (Files.find(g.tree, dir) != null) {
			reply.error(EXISTS, "already exists");
		} else {
			g.tree.mkdirs(dir);
			g.adopt(user.qid);
		}
	}

	/** new_name is taken as a name (what follows its last "/"); the node stays in its folder */
	private void rename(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		State.Node n = Files.find(g.tree, request.param("src_name"));
		String name = request.param("new_name");
		if (name.endsWith("/")) {
			name = name.substring(0, name.length() - 1);
		}
		name = name.substring(name.lastIndexOf('/') + 1);
		if (n == null || n.path.equals("/")) {
			reply.error(NO_NODE, "no such file or folder");
			return;
		}
		if (name.equals("")) {
			reply.error(BAD_PARAM, "new_name needed");
			return;
		}
		String target = n.parent() + name + (n.dir ? "/" : "");
		if (target.equals(n.path)) {
			return;
		}
		if (Files.find(g.tree, target) != null) {
			reply.error(EXISTS, "already exists");
			return;
		}
		moveNode(g, n, target, user);
	}

	/** fnames (joined by "|") into the existing folder dest_fpath */
	private void move(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		String dest = dirPath(request.param("dest_fpath"));
		if (dest == null || g.tree.get(dest) == null) {
			reply.error(NO_NODE, "no such folder");
			return;
		}
		List<State.Node> sources = nodes(g.tree, request.param("fnames"), reply);
		if (sources == null) {
			return;
		}
		Map<State.Node, String> targets = new LinkedHashMap<State.Node, String>();
		for (State.Node n : sources) {
			String target = dest + baseName(n) + (n.dir ? "/" : "");
			if (n.dir && dest.startsWith(n.path)) {
				reply.error(BAD_PARAM, "a folder cannot go into itself");
				return;
			}
			if (!target.equals(n.path) && (Files.find(g.tree, target) != null || targets.containsValue(target))) {
				reply.error(EXISTS, "already exists: " + target);
				return;
			}
			targets.put(n, target);
		}
		for (Map.Entry<State.Node, String> t : targets.entrySet()) {
			if (!t.getValue().equals(t.getKey().path)) {
				moveNode(g, t.getKey(), t.getValue(), user);
			}
		}
	}

	private void recycle(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		List<State.Node> doomed = nodes(g.tree, request.param("fpaths"), reply);
		if (doomed == null) {
			return;
		}
		for (State.Node n : doomed) {
			for (State.Node gone : g.tree.subtree(n.path)) {
				g.meta.remove(gone.nid);
			}
			g.tree.remove(n.path);
		}
		g.mtime = now();
	}

	/**
	 * Files and folders, the most recently changed first. offset_time (seconds) with
	 * is_direction_down "1": only those changed after it; otherwise only those changed before it.
	 * start/count page the rest (count 100 when not given).
	 */
	private void latestUpdateFiles(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		long offset = number(request.param("offset_time"), 0);
		boolean down = request.param("is_direction_down").equals("1");
		List<State.Node> changed = new ArrayList<State.Node>();
		for (State.Node n : g.tree.nodes.values()) {
			if (n.path.equals("/")) {
				continue;
			}
			long t = g.meta(n).changed;
			if (offset <= 0 || (down ? t > offset : t < offset)) {
				changed.add(n);
			}
		}
		changed.sort(Comparator.comparingLong((State.Node n) -> g.meta(n).seq).reversed());
		int start = (int) Math.min(number(request.param("start"), 0), changed.size());
		int count = (int) number(request.param("count"), 100);
		int end = (int) Math.min(changed.size(), (long) start + count);
		JSONArray list = new JSONArray();
		for (State.Node n : changed.subList(start, end)) {
			list.put(updateJson(g, n));
		}
		long replyOffset = offset;
		if (end > start) {
			replyOffset = g.meta(changed.get(down ? start : end - 1)).changed;
		}
		reply.data().put("retnum", list.length()).put("offset_time", replyOffset)
				.put("has_next", end < changed.size()).put("node_list", list);
	}

	/** group_nids (joined by "|") into the user's folder destpath; error_list names those not copied */
	private void dumpFiles(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		String dest = ownFolder(request, reply, user);
		if (dest == null) {
			return;
		}
		JSONArray errors = new JSONArray();
		for (String nid : request.param("group_nids").split("\\|")) {
			State.Node n = nid.equals("") ? null : g.tree.byNid(nid);
			String errno = null;
			if (n == null) {
				errno = NO_NODE;
			} else if (n.dir) {
				errno = WRONG_KIND;
			} else if (user.tree.get(dest + baseName(n)) != null) {
				errno = EXISTS;
			}
			if (errno != null) {
				errors.put(new JSONObject().put("errno", errno).put("old_nid", nid));
			} else {
				user.tree.put(n.copy(dest + baseName(n)));
				g.meta(n).dumps++;
			}
		}
		if (errors.length() > 0) {
			reply.data().put("error_list", errors);
		}
	}

	/** the group folder group_nid, with all below it, into the user's folder destpath */
	private void dumpDir(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		String nid = request.param("group_nid");
		State.Node n = nid.equals("") ? null : g.tree.byNid(nid);
		if (n == null) {
			reply.error(NO_NODE, "no such folder");
			return;
		}
		if (!n.dir || n.path.equals("/")) {
			reply.error(WRONG_KIND, "not a folder of the group");
			return;
		}
		String dest = ownFolder(request, reply, user);
		if (dest == null) {
			return;
		}
		String target = dest + baseName(n) + "/";
		if (user.tree.get(target) != null) {
			reply.error(EXISTS, "already exists: " + target);
			return;
		}
		for (State.Node below : g.tree.subtree(n.path)) {
			if (!below.dir) {
				user.tree.put(below.copy(target + below.path.substring(n.path.length())));
				g.meta(below).dumps++;
			} else {
				user.tree.mkdirs(target + below.path.substring(n.path.length()));
			}
		}
	}

	// ---- GroupSync ----

	/** a URL on this server that serves the video's bytes: /gvideo/<gid>/<nid>?t=<ticket> */
	private void videoUrl(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		String nid = request.param("nid");
		State.Node n = nid.equals("") ? null : g.tree.byNid(nid);
		if (n == null) {
			reply.error(NO_NODE, "no such file");
		} else if (n.dir) {
			reply.error(WRONG_KIND, "not a file");
		} else if (category(n) != 4) {
			reply.error(NOT_VIDEO, "not a video");
		} else {
			String ticket = State.random();
			videoTickets.put(ticket, new String[] {g.gid, n.nid});
			reply.data().put("url", "http://" + server.address() + "/gvideo/" + g.gid + "/" + n.nid + "?t=" + ticket)
					.put("file_name", baseName(n));
		}
	}

	/** /gvideo/<gid>/<nid>?t=<ticket>: the video's bytes; 404 for an unknown ticket or a file gone */
	void serveVideo(String path, StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		String[] parts = path.substring("/gvideo/".length()).split("/");
		String[] ticket = videoTickets.get(request.param("t"));
		byte[] body = null;
		String type = "application/octet-stream";
		synchronized (this) {
			Group g = parts.length == 2 ? groups.get(parts[0]) : null;
			State.Node n = g == null ? null : g.tree.byNid(parts[1]);
			if (ticket != null && ticket[0].equals(parts[0]) && ticket[1].equals(parts[1]) && n != null && !n.dir) {
				body = server.state.content(n);
				type = n.path.toLowerCase(Locale.ROOT).endsWith(".mp4") ? "video/mp4" : type;
			}
		}
		if (body == null) {
			reply.status = 404;
			reply.raw = new byte[0];
			return;
		}
		reply.raw = body;
		reply.contentType = type;
	}

	/** file_info for fpaths (one path, or several joined by "|"); blocks then come from Download.* at url_1 */
	private void downloadInfo(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = memberGroup(request, reply, user);
		if (g == null) {
			return;
		}
		List<State.Node> files = nodes(g.tree, request.param("fpaths"), reply);
		if (files == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (State.Node n : files) {
			if (n.dir) {
				reply.error(WRONG_KIND, "not a file: " + n.path);
				return;
			}
			list.put(new JSONObject().put("nid", n.nid).put("fpath", n.path).put("ver", n.version)
					.put("ctime", n.ctime).put("mtime", n.mtime).put("fsize", n.size).put("fhash", n.fileHash)
					.put("dt", server.transfers.downloadTicket(n)).put("url_1", server.address()).put("url_2", server.address()));
		}
		for (State.Node n : files) {
			g.meta(n).downloads++;
		}
		reply.data().put("file_info", list);
	}

	// ---- helpers ----

	/** the group named by the query gid; null after answering NO_GROUP */
	private Group group(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		Group g = groups.get(request.param("gid"));
		if (g == null) {
			reply.error(NO_GROUP, "no such group");
		}
		return g;
	}

	/** the group, asked on its own cluster's host; null after answering an errno */
	private Group onCluster(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		Group g = group(request, reply);
		String cluster = hostGcid(request);
		if (g != null && cluster != null && !cluster.equals(g.gcid)) {
			reply.error(WRONG_CLUSTER, "group is on cluster " + g.gcid);
			return null;
		}
		return g;
	}

	/** the group, on its cluster, for one of its members; null after answering an errno */
	private Group memberGroup(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		Group g = onCluster(request, reply);
		if (g != null && !g.isMember(user.qid)) {
			reply.error(NOT_MEMBER, "only members see a group's files");
			return null;
		}
		return g;
	}

	/** the N of a "gapiN.…" Host header; null for other hosts (this server's own address) */
	private static String hostGcid(StandInServer.Request request) {
		String host = request.host.toLowerCase(Locale.ROOT);
		int dot = host.indexOf('.');
		if (!host.startsWith("gapi") || dot < 0) {
			return null;
		}
		return host.substring(4, dot);
	}

	/** the user's own folder destpath, made when missing and is_createdir=1; null after answering an errno */
	private String ownFolder(StandInServer.Request request, StandInServer.Reply reply, State.User user) throws Exception {
		String dest = dirPath(request.param("destpath"));
		if (dest == null) {
			reply.error(BAD_PARAM, "destpath needed");
			return null;
		}
		if (user.tree.get(dest) == null) {
			if (!request.param("is_createdir").equals("1")) {
				reply.error(NO_NODE, "no such folder: " + dest);
				return null;
			}
			user.tree.mkdirs(dest);
		}
		return dest;
	}

	private void moveNode(Group g, State.Node n, String target, State.User user) {
		g.tree.move(n, target);
		for (State.Node moved : g.tree.subtree(target)) {
			g.touch(moved, user.qid);
		}
		g.adopt(user.qid);
	}

	/** the nodes of paths joined by "|", all of them there; null after answering an errno */
	private static List<State.Node> nodes(State.Tree tree, String joined, StandInServer.Reply reply) throws Exception {
		List<State.Node> list = new ArrayList<State.Node>();
		for (String p : joined.split("\\|")) {
			if (p.equals("")) {
				continue;
			}
			State.Node n = Files.find(tree, p);
			if (n == null || n.path.equals("/")) {
				reply.error(NO_NODE, "no such file or folder: " + p);
				return null;
			}
			list.add(n);
		}
		if (list.isEmpty()) {
			reply.error(BAD_PARAM, "no paths given");
			return null;
		}
		return list;
	}

	/** a folder path with a leading and a trailing "/"; null for "" */
	private static String dirPath(String p) {
		return p == null || p.equals("") ? null : Files.folder(p);
	}

	private static String baseName(State.Node n) {
		String p = n.dir ? n.path.substring(0, n.path.length() - 1) : n.path;
		return p.substring(p.lastIndexOf('/') + 1);
	}

	private List<State.Node> page(List<State.Node> all, StandInServer.Request request) {
		int start = (int) Math.min(number(request.param("start"), 0), all.size());
		long count = number(request.param("count"), all.size());
		return all.subList(start, (int) Math.min(all.size(), start + count));
	}

	private static long number(String s, long otherwise) {
		try {
			return s.equals("") ? otherwise : Math.max(0, Long.parseLong(s));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private List<Group> sorted() {
		List<Group> list = new ArrayList<Group>(groups.values());
		list.sort(Comparator.comparingLong(g -> Long.parseLong(g.gid)));
		return list;
	}

	private JSONObject groupJson(Group g, State.User user) throws Exception {
		int role = g.role(user.qid);
		JSONObject o = new JSONObject().put("cid", g.gcid).put("gid", g.gid).put("cqid", g.ownerQid).put("name", g.name)
				.put("logo", "").put("ctime", String.valueOf(g.ctime)).put("mtime", String.valueOf(g.mtime))
				.put("remark", "").put("attorn_time", "0").put("status", 1).put("classid", 0)
				.put("user_count", g.members.size()).put("user_role", role)
				.put("add_group_time", role == 0 ? 0L : g.members.get(user.qid)).put("banner", "").put("category_id", "0")
				.put("uname", userName(g.ownerQid)).put("show_type", "0");
		if (role == 1) {
			o.put("code", g.code);
		}
		return o;
	}

	private JSONObject fileJson(Group g, State.Node n, boolean base) throws Exception {
		State.Node parent = n.path.equals("/") ? null : g.tree.get(n.parent());
		JSONObject o = new JSONObject().put("nid", n.nid).put("gid", g.gid).put("pid", parent == null ? "0" : parent.nid)
				.put("name", n.path).put("type", n.dir ? 2 : 1).put("count_size", n.size).put("status", 0)
				.put("attribute", 0).put("create_time", n.ctime).put("modify_time", n.mtime).put("file_hash", n.fileHash)
				.put("version", n.version).put("mtime", date(n.mtime)).put("scid", g.gcid).put("file_category", category(n))
				.put("node_lock", false).put("check_dir", false);
		if (!base) {
			Meta m = g.meta(n);
			o.put("qid", m.qid).put("user_name", userName(m.qid)).put("download_count", m.downloads)
					.put("dump_count", m.dumps).put("remark", "").put("user_role", String.valueOf(g.role(m.qid)));
		}
		return o;
	}

	/** a GroupUpdateFile: name is the base name, full_path the path; several numbers are strings here */
	private JSONObject updateJson(Group g, State.Node n) throws Exception {
		State.Node parent = g.tree.get(n.parent());
		Meta m = g.meta(n);
		return new JSONObject().put("nid", n.nid).put("gid", g.gid).put("qid", m.qid).put("pid", parent == null ? "0" : parent.nid)
				.put("name", baseName(n)).put("type", n.dir ? "2" : "1").put("count_size", n.size).put("status", "0")
				.put("create_time", n.ctime).put("modify_time", n.mtime).put("attribute", "0").put("file_hash", n.fileHash)
				.put("version", String.valueOf(n.version)).put("mtime", date(n.mtime)).put("scid", g.gcid)
				.put("file_category", String.valueOf(category(n))).put("download_count", m.downloads)
				.put("dump_count", m.dumps).put("fcm_time", m.changed).put("remark", "").put("full_path", n.path)
				.put("owner_name", userName(m.qid));
	}

	private String userName(String qid) {
		State.User u = server.state.usersByQid.get(qid);
		return u == null ? "" : u.email.split("@")[0];
	}

	private static int category(State.Node n) {
		if (n.dir) {
			return -1;
		}
		String ext = n.path.substring(n.path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String[][] kinds = {PICTURE, DOCUMENT, MUSIC, VIDEO};
		for (int k = 0; k < kinds.length; k++) {
			if (java.util.Arrays.asList(kinds[k]).contains(ext)) {
				return k + 1;
			}
		}
		return 0;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long seconds) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(seconds * 1000));
	}
}
