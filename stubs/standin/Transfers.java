// Stand-in of the cloud-disk server (stubs/), for tests and tries on this machine only.
package standin;

import com.qihoo.yunpan.sdk.android.util.AesYunpanUtil;
import com.qihoo.yunpan.sdk.android.util.SHA1Util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the stand-in server (see StandInServer): upload, download, previews and video URLs.
 *
 * File content is kept as blocks: State.blocks holds the plain bytes of each block by its SHA-1
 * hex, State.fileBlocks the ordered block hashes of each file hash that was committed, and each
 * Node lists its own block hashes. Block bodies travel AES-encrypted with the SDK's own scheme
 * (cookie encrypt=1). Content already held is not sent again: MSync.getAddr answers found=1 for a
 * known file hash, MUpload.request marks the blocks it holds found=1. With conflict=1, getAddr
 * answers Files.NAME_TAKEN for a path where a file stands.
 *
 * Errnos of this part: 4001 parameters missing or inconsistent, 4002 unknown upload ticket (tk or
 * tid), 4003 a block body that does not match its bhash or bsize, 4004 commit before every block is
 * stored, 4005 no such file, 4006 parent folder missing without is_createdir=1, 4007 not a video.
 * Download.downloadBlock and the file URLs answer errors with a non-200 status (and the errno in
 * an "errno" header where there is one).
 */
final class Transfers {

	static final String BAD_PARAMS = "4001";
	static final String UNKNOWN_TICKET = "4002";
	static final String BLOCK_MISMATCH = "4003";
	static final String BLOCKS_MISSING = "4004";
	static final String NO_SUCH_FILE = "4005";
	static final String NO_PARENT = "4006";
	static final String NOT_A_VIDEO = "4007";

	private static final String[] IMAGES = {"png", "jpg", "jpeg", "gif", "bmp", "webp"};
	private static final String[] VIDEOS = {"mp4", "m4v", "3gp", "avi", "mkv", "mov", "flv", "wmv", "rmvb", "ts"};

	private final StandInServer server;
	/** uploads under way by the tk MSync.getAddr handed out */
	private final Map<String, Upload> byTk = new ConcurrentHashMap<String, Upload>();
	/** uploads under way by the tid MUpload.request handed out */
	private final Map<String, Upload> byTid = new ConcurrentHashMap<String, Upload>();
	/** download tickets (dt) → the node they were handed out for */
	private final Map<String, State.Node> tickets = new ConcurrentHashMap<String, State.Node>();

	Transfers(StandInServer server) {
		this.server = server;
		server.register("MSync.getAddr", this::getAddr);
		server.register("MUpload.request", this::uploadRequest);
		server.register("MUpload.block", this::uploadBlock);
		server.register("MUpload.commit", this::uploadCommit);
		server.register("MSync.addFile", this::addFile);
		server.register("Sync.getDownloadInfoV2", this::downloadInfo);
		server.register("Download.getMetaInfo", this::metaInfo);
		server.register("Download.downloadBlock", this::downloadBlock);
		server.register("Thumb.getPreviewUrlByNidsV2", this::previewUrls);
		server.register("File.getVideoOutputStaticUrl", this::videoUrl);
	}

	/** one upload between MSync.getAddr and the node it ends in */
	private static final class Upload {
		final State.User user;
		final String path;
		final String fhash;
		final long size;
		final boolean createDir;
		final String tk = State.random();
		String tid = null;
		/** the blocks the client listed in MUpload.request */
		final List<Block> blocks = new ArrayList<Block>();

		Upload(State.User user, String path, String fhash, long size, boolean createDir) {
			this.user = user;
			this.path = path;
			this.fhash = fhash;
			this.size = size;
			this.createDir = createDir;
		}
	}

	private static final class Block {
		String bhash;
		int bidx;
		long bsize;
		long boffset;
	}

	// ---------------------------------------------------------------- upload

	private void getAddr(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String path = filePath(request.param("fname"));
		String fhash = request.param("fhash").toLowerCase(Locale.ROOT);
		long size = number(request.param("fsize"));
		if (path == null || fhash.equals("") || size < 0) {
			reply.error(BAD_PARAMS, "fname, fsize and fhash needed");
			return;
		}
		Upload upload = new Upload(user, path, fhash, size, request.param("is_createdir").equals("1"));
		if (!placeable(upload, reply)) {
			return;
		}
		if (request.param("conflict").equals("1") && user.tree.get(path) != null) {
			reply.error(Files.NAME_TAKEN, "name taken: " + path);
			return;
		}
		if (size == 0) {
			// nothing to send: the file is made at once
			State.Node node = place(upload, new ArrayList<String>());
			reply.data().put("autoCommit", "1").put("ver", String.valueOf(node.version))
					.put("file", server.files.yunFile(user, node));
			return;
		}
		List<String> known = server.state.fileBlocks.get(fhash);
		if (known != null && sizeOf(known) == size) {
			byTk.put(upload.tk, upload);
			reply.data().put("found", 1).put("tk", upload.tk).put("autoCommit", "0");
			return;
		}
		byTk.put(upload.tk, upload);
		reply.data().put("found", 0).put("tk", upload.tk).put("up", server.address()).put("autoCommit", "0");
	}

	/** the caller's upload by its tk or tid; null after answering the token or ticket errno */
	private Upload upload(StandInServer.Request request, StandInServer.Reply reply, Map<String, Upload> by, String name) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return null;
		}
		Upload upload = by.get(request.param(name));
		if (upload == null || upload.user != user) {
			reply.error(UNKNOWN_TICKET, name + " unknown");
			return null;
		}
		return upload;
	}

	/** MSync.addFile: the node for content the server holds already (found=1 at MSync.getAddr) */
	private void addFile(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		Upload upload = upload(request, reply, byTk, "tk");
		if (upload == null) {
			return;
		}
		List<String> known = server.state.fileBlocks.get(upload.fhash);
		if (known == null) {
			reply.error(BLOCKS_MISSING, "content not held; upload it");
			return;
		}
		if (!placeable(upload, reply)) {
			return;
		}
		byTk.remove(upload.tk);
		State.Node node = place(upload, known);
		reply.data().put("autoCommit", "1").put("ver", String.valueOf(node.version))
				.put("file", server.files.yunFile(upload.user, node));
	}

	/**
	 * MUpload.request: the client's block list comes back with a tid on every block and found=1 on
	 * the blocks held already. Every block is listed, so the sizes add up to the file's.
	 */
	private void uploadRequest(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		Upload upload = upload(request, reply, byTk, "tk");
		if (upload == null) {
			return;
		}
		byte[] file = request.parts.get("file");
		if (file == null || !upload.fhash.equalsIgnoreCase(request.param("fhash"))
				|| number(request.param("fsize")) != upload.size) {
			reply.error(BAD_PARAMS, "file, fhash and fsize must match MSync.getAddr");
			return;
		}
		JSONObject info = new JSONObject(new String(file, StandardCharsets.UTF_8)).getJSONObject("request");
		JSONArray list = info.optJSONArray("block_info");
		List<Block> blocks = new ArrayList<Block>();
		StringBuilder hashes = new StringBuilder();
		long offset = 0;
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject b = list.getJSONObject(i);
			Block block = new Block();
			block.bhash = b.getString("bhash").toLowerCase(Locale.ROOT);
			block.bidx = b.getInt("bidx");
			block.bsize = b.getLong("bsize");
			block.boffset = b.getLong("boffset");
			if (block.boffset != offset || block.bsize <= 0 || block.bidx != i + 1) {
				reply.error(BAD_PARAMS, "blocks must follow each other from offset 0");
				return;
			}
			offset += block.bsize;
			hashes.append(block.bhash);
			blocks.add(block);
		}
		if (offset != upload.size || !SHA1Util.SHA1EncodeHex(hashes.toString().getBytes(StandardCharsets.UTF_8)).equals(upload.fhash)
				|| info.optLong("totalblock", blocks.size()) != blocks.size()) {
			reply.error(BAD_PARAMS, "block list does not add up to fsize and fhash");
			return;
		}
		synchronized (upload) {
			if (upload.tid == null) {
				upload.tid = State.random();
				byTid.put(upload.tid, upload);
			}
			upload.blocks.clear();
			upload.blocks.addAll(blocks);
		}
		JSONArray out = new JSONArray();
		for (Block block : blocks) {
			boolean found = server.state.blocks.containsKey(block.bhash);
			out.put(new JSONObject().put("bhash", block.bhash).put("bidx", block.bidx).put("bsize", block.bsize)
					.put("boffset", block.boffset).put("tid", upload.tid).put("qid", upload.user.qid)
					.put("found", found ? 1 : 0).put("status", found ? 0 : 1).put("state", 0));
		}
		reply.data().put("tid", upload.tid).put("btotal", blocks.size()).put("block_info", out);
	}

	/** MUpload.block: one block's body, AES-encrypted when encrypt=1, checked against bhash */
	private void uploadBlock(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		Upload upload = upload(request, reply, byTid, "tid");
		if (upload == null) {
			return;
		}
		String bhash = request.param("bhash").toLowerCase(Locale.ROOT);
		Block block = null;
		synchronized (upload) {
			for (Block b : upload.blocks) {
				if (b.bhash.equals(bhash) && String.valueOf(b.bidx).equals(request.param("bidx"))) {
					block = b;
				}
			}
		}
		byte[] body = request.parts.get("file");
		if (block == null || body == null || number(request.param("bsize")) != block.bsize
				|| number(request.param("boffset")) != block.boffset) {
			reply.error(BAD_PARAMS, "block not in this upload");
			return;
		}
		byte[] plain;
		try {
			plain = request.param("encrypt").equals("1") ? new AesYunpanUtil().doAesDecrypt(body) : body;
		} catch (Exception e) {
			plain = null;
		}
		if (plain == null || plain.length != block.bsize || !SHA1Util.SHA1EncodeHex(plain).equals(bhash)) {
			reply.error(BLOCK_MISMATCH, "block body does not match bhash");
			return;
		}
		server.state.blocks.put(bhash, plain);
		reply.data().put("interval", "0");
	}

	/** MUpload.commit: every listed block stored → the node, at once (autoCommit=1) */
	private void uploadCommit(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		Upload upload = upload(request, reply, byTid, "tid");
		if (upload == null) {
			return;
		}
		List<String> hashes = new ArrayList<String>();
		synchronized (upload) {
			for (Block b : upload.blocks) {
				if (!server.state.blocks.containsKey(b.bhash)) {
					reply.error(BLOCKS_MISSING, "block " + b.bidx + " not uploaded");
					return;
				}
				hashes.add(b.bhash);
			}
		}
		if (!placeable(upload, reply)) {
			return;
		}
		byTid.remove(upload.tid);
		byTk.remove(upload.tk);
		server.state.fileBlocks.put(upload.fhash, hashes);
		State.Node node = place(upload, hashes);
		reply.data().put("autoCommit", "1").put("ver", String.valueOf(node.version))
				.put("file", server.files.yunFile(upload.user, node));
	}

	/** whether the upload's path can take a file; answers the errno when not */
	private boolean placeable(Upload upload, StandInServer.Reply reply) throws Exception {
		State.Tree tree = upload.user.tree;
		if (tree.get(upload.path + "/") != null) {
			reply.error(BAD_PARAMS, "a folder stands at " + upload.path);
			return false;
		}
		String parent = upload.path.substring(0, upload.path.lastIndexOf('/') + 1);
		if (!upload.createDir && tree.get(parent) == null) {
			reply.error(NO_PARENT, "folder " + parent + " missing");
			return false;
		}
		return true;
	}

	/** the node for an upload: a new one, or a new version of the file at that path */
	private State.Node place(Upload upload, List<String> hashes) {
		State.Tree tree = upload.user.tree;
		synchronized (tree) {
			State.Node node = tree.get(upload.path);
			if (node == null) {
				node = tree.put(server.state.new Node(upload.path, false));
			} else {
				node.version++;
				node.mtime = System.currentTimeMillis() / 1000;
			}
			node.size = upload.size;
			node.fileHash = upload.fhash;
			node.blocks = new ArrayList<String>(hashes);
			return node;
		}
	}

	// ---------------------------------------------------------------- download

	/** a download ticket (dt) for a node; Download.getMetaInfo and downloadBlock accept it */
	String downloadTicket(State.Node node) {
		String dt = State.random();
		tickets.put(dt, node);
		return dt;
	}

	/** Sync.getDownloadInfoV2: one file_info entry per known file of fpaths ("|"-separated) */
	private void downloadInfo(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		JSONArray list = new JSONArray();
		for (String p : request.param("fpaths").split("\\|")) {
			String path = filePath(p);
			State.Node node = path == null ? null : user.tree.get(path);
			if (node == null || node.dir) {
				continue;
			}
			list.put(new JSONObject().put("fpath", p).put("nid", node.nid).put("fhash", node.fileHash)
					.put("fsize", String.valueOf(node.size)).put("ver", String.valueOf(node.version))
					.put("ctime", String.valueOf(node.ctime)).put("mtime", String.valueOf(node.mtime))
					.put("dt", downloadTicket(node)).put("url", server.address()));
		}
		if (list.length() == 0) {
			reply.error(NO_SUCH_FILE, "no such file");
			return;
		}
		reply.data().put("file_info", list);
	}

	/** Download.getMetaInfo: the block list of the node the ticket names */
	private void metaInfo(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String dt = request.param("dt");
		State.Node node = tickets.get(dt);
		if (node == null || !node.nid.equals(request.param("nid")) || !node.fileHash.equalsIgnoreCase(request.param("fhash"))) {
			reply.error(NO_SUCH_FILE, "no such file");
			return;
		}
		JSONArray list = new JSONArray();
		long offset = 0;
		int idx = 1;
		for (String bhash : node.blocks) {
			long bsize = server.state.blocks.get(bhash).length;
			list.put(new JSONObject().put("bhash", bhash).put("bidx", String.valueOf(idx++)).put("bsize", bsize)
					.put("boffset", offset).put("dt", dt));
			offset += bsize;
		}
		reply.data().put("btotal", String.valueOf(node.blocks.size())).put("fsize", String.valueOf(node.size))
				.put("fctime", String.valueOf(node.ctime)).put("fmtime", String.valueOf(node.mtime))
				.put("ver", String.valueOf(node.version)).put("block_info", list);
	}

	/** Download.downloadBlock: the block's bytes, AES-encrypted when encrypt=1; errors by status */
	private void downloadBlock(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		reply.contentType = "application/octet-stream";
		if (server.state.byToken(request.param("token")) == null) {
			fail(reply, 403, StandInServer.TOKEN_INVALID);
			return;
		}
		State.Node node = tickets.get(request.param("dt"));
		String bhash = request.param("bhash").toLowerCase(Locale.ROOT);
		if (node == null || !node.path.equals(filePath(request.param("fname"))) || !node.blocks.contains(bhash)
				|| !server.state.blocks.containsKey(bhash)) {
			fail(reply, 404, NO_SUCH_FILE);
			return;
		}
		byte[] plain = server.state.blocks.get(bhash);
		reply.raw = request.param("encrypt").equals("1") ? new AesYunpanUtil().doAesEncrypt(plain) : plain;
	}

	private static void fail(StandInServer.Reply reply, int status, String errno) {
		reply.status = status;
		reply.raw = new byte[0];
		reply.headers.put("errno", errno);
	}

	// ---------------------------------------------------------------- previews and video

	/** Thumb.getPreviewUrlByNidsV2: a preview URL for each nid (part "nids", "|"-separated) that is an image */
	private void previewUrls(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String size = "width=" + number(request.param("width")) + "&height=" + number(request.param("height"));
		JSONArray urls = new JSONArray();
		for (String nid : request.param("nids").split("\\|")) {
			State.Node node = nid.equals("") ? null : user.tree.byNid(nid);
			if (node != null && !node.dir && isA(node, IMAGES)) {
				urls.put(new JSONObject().put("nid", nid).put("url", previewUrl(user, node) + "?" + size));
			}
		}
		reply.data().put("urls", urls);
	}

	/** File.getVideoOutputStaticUrl: data is the play URL itself (a string) */
	private void videoUrl(StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		State.User user = server.user(request, reply, StandInServer.TOKEN_INVALID);
		if (user == null) {
			return;
		}
		String path = filePath(request.param("fname"));
		State.Node node = path == null ? null : user.tree.get(path);
		if (node == null || node.dir) {
			reply.error(NO_SUCH_FILE, "no such file");
			return;
		}
		if (!isA(node, VIDEOS)) {
			reply.error(NOT_A_VIDEO, "not a video");
			return;
		}
		String quality = request.param("play_url");
		reply.json.put("data", "http://" + server.address() + "/video/" + user.qid + "/" + node.nid
				+ (quality.equals("") ? "" : "?play_url=" + quality));
	}

	/** the thumbnail URL of an image node, for the list's size ("W_H") */
	String thumbUrl(State.User owner, State.Node node, String size) {
		return "http://" + server.address() + "/thumb/" + owner.qid + "/" + node.nid + "?size=" + size;
	}

	/** the preview URL of an image node */
	String previewUrl(State.User owner, State.Node node) {
		return "http://" + server.address() + "/preview/" + owner.qid + "/" + node.nid;
	}

	/**
	 * the file URLs this server hands out: /thumb/, /preview/ (images) and /video/ (videos), each
	 * /<qid>/<nid>; pictures come scaled to fit the box asked (thumb: size=W_H, preview: width and
	 * height), never larger than the original
	 */
	void serveUrl(String path, StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		String[] parts = path.split("/");
		State.User owner = parts.length == 4 ? server.state.usersByQid.get(parts[2]) : null;
		State.Node node = owner == null ? null : owner.tree.byNid(parts[3]);
		String kind = parts.length == 4 ? parts[1] : "";
		boolean image = kind.equals("thumb") || kind.equals("preview");
		if (node == null || node.dir || !(image ? isA(node, IMAGES) : kind.equals("video") && isA(node, VIDEOS))) {
			fail(reply, 404, NO_SUCH_FILE);
			return;
		}
		reply.raw = server.state.content(node);
		reply.contentType = contentType(node);
		if (kind.equals("preview")) {
			reply.headers.put("Preview", "true");
		}
		if (image) {
			String[] box = kind.equals("preview") ? new String[] {request.param("width"), request.param("height")}
					: request.param("size").split("_");
			byte[] scaled = fit(reply.raw, number(box[0]), box.length > 1 ? number(box[1]) : -1);
			if (scaled != null) {
				reply.raw = scaled;
				reply.contentType = "image/png";
			}
		}
	}

	/** a picture scaled down to fit w x h, keeping its shape, as PNG; null when it fits, no box is given or it is no picture */
	private static byte[] fit(byte[] picture, long w, long h) throws Exception {
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
		if (image == null || w <= 0 || h <= 0 || (image.getWidth() <= w && image.getHeight() <= h)) {
			return null;
		}
		double scale = Math.min((double) w / image.getWidth(), (double) h / image.getHeight());
		int width = Math.max(1, (int) Math.round(image.getWidth() * scale));
		int height = Math.max(1, (int) Math.round(image.getHeight() * scale));
		BufferedImage scaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = scaled.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(scaled, "png", out);
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- helpers

	private long sizeOf(List<String> hashes) {
		long size = 0;
		for (String h : hashes) {
			byte[] b = server.state.blocks.get(h);
			if (b == null) {
				return -1;
			}
			size += b.length;
		}
		return size;
	}

	/** a file path with a leading "/"; null for "" or a folder path */
	private static String filePath(String p) {
		if (p == null || p.equals("") || p.endsWith("/")) {
			return null;
		}
		return p.startsWith("/") ? p : "/" + p;
	}

	private static long number(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	private static String extension(State.Node node) {
		int dot = node.path.lastIndexOf('.');
		return dot < 0 ? "" : node.path.substring(dot + 1).toLowerCase(Locale.ROOT);
	}

	private static boolean isA(State.Node node, String[] extensions) {
		String ext = extension(node);
		for (String e : extensions) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	private static String contentType(State.Node node) {
		String ext = extension(node);
		if (isA(node, IMAGES)) {
			return "image/" + (ext.equals("jpg") ? "jpeg" : ext);
		}
		return isA(node, VIDEOS) ? "video/" + ext : "application/octet-stream";
	}
}
