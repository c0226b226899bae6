// Stand-in of the cloud-disk server (stubs/), for tests and tries on this machine only.
package standin;

import com.qihoo.yunpan.sdk.android.util.SHA1Util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server (see StandInServer): the File.* methods, on each user's tree.
 *
 * Paths are full and folders end in "/". A path the SDK sends without the trailing "/" still finds
 * a folder. In the YunFile objects this class answers, "type" is 1 for a folder and 0 for a file,
 * and "name" is the full path.
 *
 * Errnos of this server (none is an SDK code): FILE_NOT_FOUND for a path or nid that is not there,
 * NAME_TAKEN when the path to make is taken, BAD_REQUEST for a request that cannot be carried out
 * (empty list, a folder into itself, deleting "/", a file where a folder is needed).
 */
public final class Files {

	static final String FILE_NOT_FOUND = "3101";
	static final String NAME_TAKEN = "3102";
	static final String BAD_REQUEST = "3103";

	/** the system folder each user's root has from its first listing; the SDK leaves it out */
	static final String SYS_LIB = "/.360SysLib/";

	private final StandInServer server;

	Files(StandInServer server) {
		this.server = server;
		server.register("File.getNodeList", this::getNodeList);
		server.register("File.getNodeListForMobile", this::getNodeList);
		server.register("File.getNodeByName", this::getNodeByName);
		server.register("File.createDir", this::createDir);
		server.register("File.rename", this::rename);
		server.register("File.move", this::move);
		server.register("File.copyFile", this::copyFile);
		server.register("File.delete", this::delete);
	}

	/**
	 * Test setup, standing in for an upload: stores the content's 512 KiB blocks and a file node
	 * at the path (parents made, a node there replaced) in the tree of the user with that qid.
	 */
	public static void putFile(StandInServer server, String qid, String path, byte[] content) throws Exception {
		State.User user = server.state.usersByQid.get(qid);
		if (user == null) {
			throw new IllegalArgumentException("no user " + qid);
		}
		State.Node node = server.state.new Node(absolute(path), false);
		server.state.store(node, content);
		user.tree.put(node);
	}

	/** the YunFile object of a node in owner's tree */
	JSONObject yunFile(State.User owner, State.Node n) throws Exception {
		return yunFile(owner, n, null, false);
	}

	/** the same, with a thumb URL for images for the list's size ("W_H") unless thumbSize is null, and a preview URL if asked */
	JSONObject yunFile(State.User owner, State.Node n, String thumbSize, boolean preview) throws Exception {
		State.Node parent = n.path.equals("/") ? null : owner.tree.get(n.parent());
		JSONObject o = new JSONObject()
				.put("nid", n.nid)
				.put("qid", owner.qid)
				.put("pid", parent == null ? "0" : parent.nid)
				.put("name", n.path)
				.put("type", n.dir ? 1 : 0)
				.put("count_size", size(owner.tree, n))
				.put("status", 0)
				.put("attribute", 0)
				.put("favorite", 0)
				.put("create_time", n.ctime)
				.put("modify_time", n.mtime)
				.put("file_hash", n.fileHash)
				.put("version", n.version)
				.put("mtime", String.valueOf(n.mtime));
		if (isImage(n)) {
			if (thumbSize != null) {
				o.put("thumb", server.transfers.thumbUrl(owner, n, thumbSize));
			}
			if (preview) {
				o.put("preview", server.transfers.previewUrl(owner, n));
			}
		}
		return o;
	}

	static boolean isImage(State.Node n) {
		if (n.dir) {
			return false;
		}
		String p = n.path.toLowerCase(Locale.ROOT);
		for (String ext : new String[] {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp"}) {
			if (p.endsWith(ext)) {
				return true;
			}
		}
		return false;
	}

	/** a file's size, or what a folder holds */
	static long size(State.Tree tree, State.Node n) {
		if (!n.dir) {
			return n.size;
		}
		long sum = 0;
		for (State.Node c : tree.subtree(n.path)) {
			sum += c.size;
		}
		return sum;
	}

	static String absolute(String path) {
		return path.startsWith("/") ? path : "/" + path;
	}

	static String folder(String path) {
		String p = absolute(path);
		return p.endsWith("/") ? p : p + "/";
	}

	/** the node at a path, a folder also found without its trailing "/"; null when none */
	static State.Node find(State.Tree tree, String path) {
		if (path == null || path.equals("")) {
			return null;
		}
		String p = absolute(path);
		State.Node n = tree.get(p);
		if (n == null && !p.endsWith("/")) {
			n = tree.get(p + "/");
		}
		return n;
	}

	/** whether a file or a folder stands at this path, in either form */
	static boolean taken(State.Tree tree, String path) {
		String bare = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		return tree.get(bare) != null || tree.get(bare + "/") != null;
	}

	/** the last segment of a node's path; folders keep their trailing "/" */
	static String basename(State.Node n) {
		String p = n.dir ? n.path.substring(0, n.path.length() - 1) : n.path;
		return p.substring(p.lastIndexOf('/') + 1) + (n.dir ? "/" : "");
	}

	/** the path under the folder dir of a node named name, in the node's form */
	static String under(String dir, String name, boolean isDir) {
		String bare = name.endsWith("/") ? name.substring(0, name.length() - 1) : name;
		return dir + bare + (isDir ? "/" : "");
	}

	/** whether a folder lies at or below another */
	static boolean within(String path, String folder) {
		return folder.endsWith("/") && path.startsWith(folder);
	}

	private static List<String> split(String joined) {
		List<String> list = new ArrayList<String>();
		for (String s : joined.split("\\|")) {
			if (!s.equals("")) {
				list.add(s);
			}
		}
		return list;
	}

	private static void notFound(StandInServer.Reply reply, String path) throws Exception {
		reply.error(FILE_NOT_FOUND, "no such file or folder: " + path);
	}

	private void getNodeList(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		State.Tree tree = user.tree;
		String path = folder(request.param("path"));
		List<State.Node> list;
		synchronized (tree) {
			if (path.equals("/") && tree.get(SYS_LIB) == null) {
				tree.mkdirs(SYS_LIB);
			}
			State.Node dir = tree.get(path);
			if (dir == null) {
				notFound(reply, path);
				return;
			}
			list = tree.children(path);
		}
		String skey = request.param("skey");
		Comparator<State.Node> byName = Comparator.comparing(n -> n.path);
		Comparator<State.Node> order;
		if (skey.equals("mtime")) {
			order = Comparator.<State.Node>comparingLong(n -> n.mtime).thenComparing(byName);
		} else if (skey.equals("fsize")) {
			order = Comparator.<State.Node>comparingLong(n -> size(tree, n)).thenComparing(byName);
		} else {
			order = byName;
		}
		if (request.param("isdesc").equals("1")) {
			order = order.reversed();
		}
		Collections.sort(list, order);

		String update = updateKey(tree, list);
		int start = request.param("start").equals("") ? 0 : Integer.parseInt(request.param("start"));
		int count = request.param("count").equals("") ? list.size() : Integer.parseInt(request.param("count"));
		String thumb = request.param("thumb").equals("1") ? request.param("size") : null;
		boolean preview = request.param("preview").equals("1");
		JSONArray nodes = new JSONArray();
		for (int i = Math.max(0, start); i < list.size() && i < (long) Math.max(0, start) + count; i++) {
			nodes.put(yunFile(user, list.get(i), thumb, preview));
		}
		reply.data().put("node_list", nodes);
		if (request.method.equals("File.getNodeListForMobile")) {
			reply.data().put("update_key", update);
		}
	}

	/** a key that changes whenever what the folder lists changes */
	private static String updateKey(State.Tree tree, List<State.Node> list) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (State.Node n : list) {
			sb.append(n.nid).append(':').append(n.path).append(':').append(n.mtime).append(':')
					.append(n.version).append(':').append(size(tree, n)).append(':').append(n.fileHash).append('\n');
		}
		return SHA1Util.SHA1EncodeHex(sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void getNodeByName(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		State.Node n = find(user.tree, request.param("name"));
		if (n == null) {
			notFound(reply, request.param("name"));
			return;
		}
		copyInto(reply.data(), yunFile(user, n));
	}

	private static void copyInto(JSONObject to, JSONObject from) throws Exception {
		java.util.Iterator<String> keys = from.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			to.put(k, from.get(k));
		}
	}

	private void createDir(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String fname = request.param("fname");
		if (fname.equals("") || folder(fname).equals("/")) {
			reply.error(BAD_REQUEST, "no folder name");
			return;
		}
		String path = folder(fname);
		State.Node made;
		synchronized (user.tree) {
			if (taken(user.tree, path)) {
				reply.error(NAME_TAKEN, "name taken: " + path);
				return;
			}
			made = user.tree.mkdirs(path);
		}
		copyInto(reply.data(), yunFile(user, made));
	}

	private void rename(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String src = request.param("src_name");
		String newName = request.param("new_name");
		String bare = newName.endsWith("/") ? newName.substring(0, newName.length() - 1) : newName;
		if (bare.equals("") || bare.contains("/")) {
			reply.error(BAD_REQUEST, "bad new name: " + newName);
			return;
		}
		State.Tree tree = user.tree;
		synchronized (tree) {
			State.Node n = find(tree, src);
			if (n == null || n.path.equals("/")) {
				notFound(reply, src);
				return;
			}
			String target = under(n.parent(), bare, n.dir);
			if (target.equals(n.path)) {
				return;
			}
			if (taken(tree, target)) {
				reply.error(NAME_TAKEN, "name taken: " + target);
				return;
			}
			tree.move(n, target);
		}
	}

	private void move(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		List<String> sources = split(request.param("src_name"));
		String target = folder(request.param("new_name"));
		if (sources.isEmpty()) {
			reply.error(BAD_REQUEST, "nothing to move");
			return;
		}
		State.Tree tree = user.tree;
		synchronized (tree) {
			State.Node dir = tree.get(target);
			if (dir == null) {
				notFound(reply, target);
				return;
			}
			List<State.Node> nodes = new ArrayList<State.Node>();
			List<String> targets = new ArrayList<String>();
			for (String s : sources) {
				State.Node n = find(tree, s);
				if (n == null || n.path.equals("/")) {
					notFound(reply, s);
					return;
				}
				if (within(target, n.path)) {
					reply.error(BAD_REQUEST, "a folder cannot go into itself: " + n.path);
					return;
				}
				String to = target + basename(n);
				if (!to.equals(n.path) && (taken(tree, to) || targets.contains(to))) {
					reply.error(NAME_TAKEN, "name taken: " + to);
					return;
				}
				nodes.add(n);
				targets.add(to);
			}
			for (int i = 0; i < nodes.size(); i++) {
				if (!targets.get(i).equals(nodes.get(i).path)) {
					tree.move(nodes.get(i), targets.get(i));
				}
			}
		}
	}

	private void copyFile(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String src = request.param("src_name");
		String dest = folder(request.param("dest"));
		String newName = request.param("new_name");
		State.Tree tree = user.tree;
		State.Node copy;
		synchronized (tree) {
			State.Node n = find(tree, src);
			if (n == null || n.path.equals("/")) {
				notFound(reply, src);
				return;
			}
			if (tree.get(dest) == null) {
				notFound(reply, dest);
				return;
			}
			String to = newName.equals("") || newName.equals("/") ? dest + basename(n) : under(dest, newName, n.dir);
			if (within(to, n.path)) {
				reply.error(BAD_REQUEST, "a folder cannot go into itself: " + n.path);
				return;
			}
			if (taken(tree, to)) {
				reply.error(NAME_TAKEN, "name taken: " + to);
				return;
			}
			tree.copy(n, to);
			copy = tree.get(to);
		}
		copyInto(reply.data(), yunFile(user, copy));
	}

	private void delete(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		List<String> names = split(request.param("fname"));
		if (names.isEmpty()) {
			reply.error(BAD_REQUEST, "nothing to delete");
			return;
		}
		State.Tree tree = user.tree;
		synchronized (tree) {
			List<State.Node> nodes = new ArrayList<State.Node>();
			for (String name : names) {
				State.Node n = find(tree, name);
				if (n == null) {
					notFound(reply, name);
					return;
				}
				if (n.path.equals("/")) {
					reply.error(BAD_REQUEST, "the root cannot be deleted");
					return;
				}
				nodes.add(n);
			}
			for (State.Node n : nodes) {
				tree.remove(n.path);
			}
		}
	}
}
