package standin;

/**
 * Part of the stand-in server (see StandInServer).
 */
final class Links {

	private final StandInServer server;

	Links(StandInServer server) {
		this.server = server;
	}
}
