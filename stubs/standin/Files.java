package standin;

import org.json.JSONObject;

/**
 * Part of the stand-in server (see StandInServer).
 */
final class Files {

	private final StandInServer server;

	Files(StandInServer server) {
		this.server = server;
	}

	/**
	 * A node as the SDK's YunFile JSON: name is the full path (folders end in "/").
	 * Minimal placeholder for the transfer methods; the file methods bring the full version.
	 */
	JSONObject yunFile(State.User owner, State.Node n, boolean thumb) throws Exception {
		State.Node parent = n.path.equals("/") ? null : owner.tree.get(n.parent());
		return new JSONObject()
				.put("nid", n.nid)
				.put("qid", owner.qid)
				.put("pid", parent == null ? "0" : parent.nid)
				.put("name", n.path)
				.put("type", n.dir ? 1 : 2)
				.put("count_size", n.size)
				.put("create_time", n.ctime)
				.put("modify_time", n.mtime)
				.put("file_hash", n.fileHash)
				.put("mtime", String.valueOf(n.mtime))
				.put("version", n.version);
	}
}
