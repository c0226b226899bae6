// Stand-in of the cloud-disk server (stubs/), for tests and tries on this machine only.
package standin;

import com.qihoo.yunpan.sdk.android.util.MD5Util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server (see StandInServer): the Link.* methods, share links kept in memory.
 *
 * A share holds its owner and the nids of the nodes shared; it is found by its short URL (a short
 * code) or by its sid. Any signed-in user may read a share and dump its nodes into their own tree.
 * Share type: 2 when the share is one folder, else 1. In the node list, "type" is "1" for a folder
 * and "0" for a file (as in YunFile), and "name" is the node's last segment (folders keep the "/").
 *
 * Errnos of this server besides the file ones (Files): SHARE_NOT_FOUND for an unknown or cancelled
 * short URL or sid (or one of another user, when cancelling), NOT_IN_SHARE for a nid that the share
 * does not hold.
 */
final class Links {

	static final String SHARE_NOT_FOUND = "3201";
	static final String NOT_IN_SHARE = "3202";

	private static final String CODE_CHARS = "abcdefghijkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final StandInServer server;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Share> byShorturl = new ConcurrentHashMap<String, Share>();
	private final Map<String, Share> bySid = new ConcurrentHashMap<String, Share>();

	/** one share link */
	static final class Share {
		final String sid;
		final String shorturl;
		final State.User owner;
		/** the nodes shared, by nid, in the order given */
		final List<String> nids;
		final int type;
		final String name;
		final long ctime = System.currentTimeMillis() / 1000;
		int visits = 0;
		int saves = 0;

		Share(String sid, String shorturl, State.User owner, List<String> nids, int type, String name) {
			this.sid = sid;
			this.shorturl = shorturl;
			this.owner = owner;
			this.nids = nids;
			this.type = type;
			this.name = name;
		}
	}

	Links(StandInServer server) {
		this.server = server;
		server.register("Link.createFile", this::createFile);
		server.register("Link.getShareInfoByShorturl", this::shareInfo);
		server.register("Link.getShareNodelistByQidSid", this::shareNodeList);
		server.register("Link.shareDumpFiles", this::dumpFiles);
		server.register("Link.shareDumpDir", this::dumpDir);
		server.register("Link.cancelShareLink", this::cancel);
	}

	private String newCode() {
		while (true) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 10; i++) {
				sb.append(CODE_CHARS.charAt(random.nextInt(CODE_CHARS.length())));
			}
			if (!byShorturl.containsKey(sb.toString())) {
				return sb.toString();
			}
		}
	}

	/** the nodes of the share still in its owner's tree */
	private List<State.Node> sharedNodes(Share share) {
		List<State.Node> list = new ArrayList<State.Node>();
		for (String nid : share.nids) {
			State.Node n = share.owner.tree.byNid(nid);
			if (n != null) {
				list.add(n);
			}
		}
		return list;
	}

	/** how many nodes the share holds, what is inside its folders counted */
	private static int nodeCount(Share share, List<State.Node> nodes) {
		int count = 0;
		for (State.Node n : nodes) {
			count += share.owner.tree.subtree(n.path).size();
		}
		return count;
	}

	private void createFile(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.LINK_TOKEN_INVALID);
		if (user == null) {
			return;
		}
		List<String> nids = new ArrayList<String>();
		List<State.Node> nodes = new ArrayList<State.Node>();
		for (String path : request.param("name").split("\\|")) {
			if (path.equals("")) {
				continue;
			}
			State.Node n = Files.find(user.tree, path);
			if (n == null || n.path.equals("/")) {
				reply.error(Files.FILE_NOT_FOUND, "no such file or folder: " + path);
				return;
			}
			if (!nids.contains(n.nid)) {
				nids.add(n.nid);
				nodes.add(n);
			}
		}
		if (nodes.isEmpty()) {
			reply.error(Files.BAD_REQUEST, "nothing to share");
			return;
		}
		State.Node first = nodes.get(0);
		int type = nodes.size() == 1 && first.dir ? 2 : 1;
		String base = Files.basename(first);
		String name = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		Share share;
		synchronized (this) {
			share = new Share(server.state.nextId(), newCode(), user, nids, type, name);
			byShorturl.put(share.shorturl, share);
			bySid.put(share.sid, share);
		}
		reply.data().put("type", share.type)
				.put("node_count", nodeCount(share, nodes))
				.put("visit_count", 0)
				.put("download_count", 0)
				.put("save_count", 0)
				.put("status", 1)
				.put("sid", share.sid)
				.put("qid", user.qid)
				.put("shorturl", share.shorturl)
				.put("first_nid", first.nid)
				.put("nids_md5", MD5Util.getMD5code(String.join("|", nids)))
				.put("password", "")
				.put("deadline", "0")
				.put("create_time", String.valueOf(share.ctime))
				.put("basename", base)
				.put("name", share.name);
	}

	/** the share of the shorturl; null after answering SHARE_NOT_FOUND */
	private Share byShorturl(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		String shorturl = request.param("shorturl");
		Share share = byShorturl.get(shorturl);
		if (share == null) {
			reply.error(SHARE_NOT_FOUND, "no share " + shorturl);
		}
		return share;
	}

	private void shareInfo(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		if (server.user(request, reply, StandInServer.LINK_TOKEN_INVALID) == null) {
			return;
		}
		Share share = byShorturl(request, reply);
		if (share == null) {
			return;
		}
		List<State.Node> nodes = sharedNodes(share);
		int visits;
		synchronized (share) {
			visits = ++share.visits;
		}
		reply.data().put("sid", share.sid)
				.put("qid", share.owner.qid)
				.put("shorturl", share.shorturl)
				.put("type", String.valueOf(share.type))
				.put("title", share.name)
				.put("first_nid", share.nids.get(0))
				.put("node_count", nodeCount(share, nodes))
				.put("nids_md5", MD5Util.getMD5code(String.join("|", share.nids)))
				.put("password", "")
				.put("visit_count", visits)
				.put("download_count", 0)
				.put("save_count", share.saves)
				.put("status", "1")
				.put("deadline", "0")
				.put("create_time", String.valueOf(share.ctime))
				.put("mtime", String.valueOf(share.ctime))
				.put("username", share.owner.email.split("@")[0])
				.put("sharename", share.owner.email);
	}

	private void shareNodeList(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		if (server.user(request, reply, StandInServer.LINK_TOKEN_INVALID) == null) {
			return;
		}
		String sid = request.param("sid");
		Share share = bySid.get(sid);
		if (share == null) {
			reply.error(SHARE_NOT_FOUND, "no share " + sid);
			return;
		}
		String now = String.valueOf(System.currentTimeMillis() / 1000);
		JSONArray list = new JSONArray();
		for (State.Node n : sharedNodes(share)) {
			State.Node parent = share.owner.tree.get(n.parent());
			list.put(new JSONObject()
					.put("qid", share.owner.qid)
					.put("sid", share.sid)
					.put("nid", n.nid)
					.put("pid", parent == null ? "0" : parent.nid)
					.put("name", Files.basename(n))
					.put("type", n.dir ? "1" : "0")
					.put("file_hash", n.fileHash)
					.put("create_time", String.valueOf(n.ctime))
					.put("count_size", Files.size(share.owner.tree, n))
					.put("status", "0")
					.put("file_category", "")
					.put("server_time", now)
					.put("is_check", 0));
		}
		reply.data().put("nodelist", list);
	}

	private void dumpFiles(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		dump(request, reply, request.param("share_nids"), false);
	}

	private void dumpDir(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		dump(request, reply, request.param("share_nid"), true);
	}

	/**
	 * Copies the share's nodes of these nids (any node at or below a shared one) into the
	 * user's folder rootpath, made when missing if is_createdir=1; dirOnly: each must be a folder.
	 */
	private void dump(StandInServer.Request request, StandInServer.Reply reply, String joined, boolean dirOnly)
			throws Exception {
		State.User user = server.user(request, reply, StandInServer.LINK_TOKEN_INVALID);
		if (user == null) {
			return;
		}
		Share share = byShorturl(request, reply);
		if (share == null) {
			return;
		}
		List<State.Node> shared = sharedNodes(share);
		List<State.Node> picked = new ArrayList<State.Node>();
		for (String nid : joined.split("\\|")) {
			if (nid.equals("")) {
				continue;
			}
			State.Node n = share.owner.tree.byNid(nid);
			boolean inShare = false;
			for (State.Node s : shared) {
				inShare |= n != null && (n == s || Files.within(n.path, s.path));
			}
			if (!inShare) {
				reply.error(NOT_IN_SHARE, "nid " + nid + " is not in share " + share.shorturl);
				return;
			}
			if (dirOnly && !n.dir) {
				reply.error(Files.BAD_REQUEST, "not a folder: nid " + nid);
				return;
			}
			picked.add(n);
		}
		if (picked.isEmpty()) {
			reply.error(Files.BAD_REQUEST, "nothing to dump");
			return;
		}
		// what to copy, read from the owner's tree before the user's tree is locked
		List<List<State.Node>> subtrees = new ArrayList<List<State.Node>>();
		for (State.Node n : picked) {
			subtrees.add(share.owner.tree.subtree(n.path));
		}
		String root = Files.folder(request.param("rootpath"));
		State.Tree tree = user.tree;
		synchronized (tree) {
			if (tree.get(root) == null) {
				if (!request.param("is_createdir").equals("1")) {
					reply.error(Files.FILE_NOT_FOUND, "no such folder: " + root);
					return;
				}
				if (Files.taken(tree, root)) {
					reply.error(Files.NAME_TAKEN, "a file stands at " + root);
					return;
				}
				tree.mkdirs(root);
			}
			List<String> targets = new ArrayList<String>();
			for (State.Node n : picked) {
				String to = root + Files.basename(n);
				if (Files.taken(tree, to) || targets.contains(to)) {
					reply.error(Files.NAME_TAKEN, "name taken: " + to);
					return;
				}
				targets.add(to);
			}
			for (int i = 0; i < picked.size(); i++) {
				String from = picked.get(i).path;
				for (State.Node n : subtrees.get(i)) {
					tree.put(n.copy(targets.get(i) + n.path.substring(from.length())));
				}
			}
		}
		synchronized (share) {
			share.saves++;
		}
	}

	private void cancel(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.LINK_TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String shorturl = request.param("shorturl");
		synchronized (this) {
			Share share = byShorturl.get(shorturl);
			if (share == null || share.owner != user) {
				reply.error(SHARE_NOT_FOUND, "no share " + shorturl + " of this user");
				return;
			}
			byShorturl.remove(shorturl);
			bySid.remove(share.sid);
		}
	}
}
