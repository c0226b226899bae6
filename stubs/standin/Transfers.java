package standin;

/**
 * Part of the stand-in server (see StandInServer).
 */
final class Transfers {

	private final StandInServer server;

	Transfers(StandInServer server) {
		this.server = server;
	}

	/** the file URLs this server hands out */
	void serveUrl(String path, StandInServer.Request request, StandInServer.Reply reply) throws Exception {
		reply.status = 404;
		reply.raw = new byte[0];
	}
}
