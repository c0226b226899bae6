// Stand-in of the cloud-disk server (stubs/), for tests and tries on this machine only.
package standin;

import com.qihoo.yunpan.sdk.android.util.SHA1Util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in server (see StandInServer): the state in memory that all its methods share.
 * Accounts with their Q/T pairs and tokens, each user's file tree, and the stored blocks.
 */
final class State {

	static final int BLOCK_SIZE = 512 * 1024;

	private final AtomicLong ids = new AtomicLong(1000);
	final Map<String, User> usersByEmail = new ConcurrentHashMap<String, User>();
	final Map<String, User> usersByQid = new ConcurrentHashMap<String, User>();
	/** "Q|T" → user */
	final Map<String, User> cookies = new ConcurrentHashMap<String, User>();
	final Map<String, User> tokens = new ConcurrentHashMap<String, User>();
	/** block content by the SHA-1 hex of its plain bytes */
	final Map<String, byte[]> blocks = new ConcurrentHashMap<String, byte[]>();
	/** the SHA-1 hex of each block, in order, by the file hash of a stored file */
	final Map<String, List<String>> fileBlocks = new ConcurrentHashMap<String, List<String>>();

	String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	static String random() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Stores content for a node as 512 KiB blocks, each by the lower-case SHA-1 hex of its bytes;
	 * the file hash is the SHA-1 hex of the blocks' hex strings one after another.
	 */
	void store(Node node, byte[] content) {
		StringBuilder joined = new StringBuilder();
		node.blocks = new ArrayList<String>();
		for (int off = 0; off < content.length; off += BLOCK_SIZE) {
			byte[] block = Arrays.copyOfRange(content, off, Math.min(content.length, off + BLOCK_SIZE));
			String bhash = SHA1Util.SHA1EncodeHex(block);
			blocks.put(bhash, block);
			node.blocks.add(bhash);
			joined.append(bhash);
		}
		node.size = content.length;
		node.fileHash = SHA1Util.SHA1EncodeHex(joined.toString().getBytes());
		fileBlocks.put(node.fileHash, new ArrayList<String>(node.blocks));
	}

	/** a stored file's plain bytes, its blocks one after another */
	byte[] content(Node node) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (String bhash : node.blocks) {
			out.write(blocks.get(bhash));
		}
		return out.toByteArray();
	}

	User byToken(String token) {
		return token == null ? null : tokens.get(token);
	}

	User byCookie(String q, String t) {
		return cookies.get(q + "|" + t);
	}

	final class User {
		final String qid = nextId();
		final String email;
		final String passwordMd5;
		boolean activated = false;
		long rewardSize = 0;
		long rewardExp = 0;
		final List<String> tasksDone = new ArrayList<String>();
		final Tree tree = new Tree();
		String[] lastCookie;

		User(String email, String passwordMd5) {
			this.email = email;
			this.passwordMd5 = passwordMd5;
		}

		/** a new Q/T pair for this user */
		String[] newCookie() {
			String[] pair = new String[] {random(), random()};
			cookies.put(pair[0] + "|" + pair[1], this);
			lastCookie = pair;
			return pair;
		}

		String newToken() {
			String token = random();
			tokens.put(token, this);
			return token;
		}
	}

	/** one file or folder; folders' paths end in "/" */
	final class Node {
		final String nid = nextId();
		String path;
		final boolean dir;
		long size;
		String fileHash = "";
		/** the SHA-1 hex of each block, in order */
		List<String> blocks = new ArrayList<String>();
		final long ctime = System.currentTimeMillis() / 1000;
		long mtime = ctime;
		int version = 1;

		Node(String path, boolean dir) {
			this.path = path;
			this.dir = dir;
		}

		/** the folder path that holds this node */
		String parent() {
			String p = dir ? path.substring(0, path.length() - 1) : path;
			return p.substring(0, p.lastIndexOf('/') + 1);
		}

		/** a copy at another path, sharing the stored blocks */
		Node copy(String newPath) {
			Node n = new Node(newPath, dir);
			n.size = size;
			n.fileHash = fileHash;
			n.blocks = new ArrayList<String>(blocks);
			return n;
		}
	}

	/** a file tree by full path; "/" always exists */
	final class Tree {
		final Map<String, Node> nodes = new TreeMap<String, Node>();

		Tree() {
			nodes.put("/", new Node("/", true));
		}

		synchronized Node get(String path) {
			return nodes.get(path);
		}

		synchronized Node byNid(String nid) {
			for (Node n : nodes.values()) {
				if (n.nid.equals(nid)) {
					return n;
				}
			}
			return null;
		}

		/** the folder and its parents, made where missing */
		synchronized Node mkdirs(String dir) {
			if (!dir.endsWith("/")) {
				dir = dir + "/";
			}
			if (!dir.startsWith("/")) {
				dir = "/" + dir;
			}
			Node node = nodes.get(dir);
			if (node == null) {
				node = new Node(dir, true);
				mkdirs(node.parent());
				nodes.put(dir, node);
			}
			return node;
		}

		/** puts a node at its path, parents made; replaces what stood there */
		synchronized Node put(Node node) {
			mkdirs(node.parent());
			nodes.put(node.path, node);
			return node;
		}

		/** the direct children of a folder */
		synchronized List<Node> children(String dir) {
			List<Node> list = new ArrayList<Node>();
			for (Node n : nodes.values()) {
				if (!n.path.equals(dir) && n.path.startsWith(dir) && n.parent().equals(dir)) {
					list.add(n);
				}
			}
			return list;
		}

		/** the node and, for a folder, all below it */
		synchronized List<Node> subtree(String path) {
			List<Node> list = new ArrayList<Node>();
			for (Node n : nodes.values()) {
				if (n.path.equals(path) || (path.endsWith("/") && n.path.startsWith(path))) {
					list.add(n);
				}
			}
			return list;
		}

		synchronized void remove(String path) {
			for (Node n : subtree(path)) {
				nodes.remove(n.path);
			}
		}

		/** moves a node (and what is below it) to a new path */
		synchronized void move(Node node, String newPath) {
			String old = node.path;
			for (Node n : subtree(old)) {
				nodes.remove(n.path);
				n.path = newPath + n.path.substring(old.length());
				n.mtime = System.currentTimeMillis() / 1000;
				nodes.put(n.path, n);
			}
			mkdirs(node.parent());
		}

		/** copies a node (and what is below it) to a new path */
		synchronized void copy(Node node, String newPath) {
			String old = node.path;
			for (Node n : subtree(old)) {
				put(n.copy(newPath + n.path.substring(old.length())));
			}
		}

		synchronized long usedSize() {
			long used = 0;
			for (Node n : nodes.values()) {
				used += n.size;
			}
			return used;
		}
	}
}
