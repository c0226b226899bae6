package standin;

/**
 * Part of the stand-in server (see StandInServer).
 */
final class Groups {

	private final StandInServer server;

	Groups(StandInServer server) {
		this.server = server;
	}
}
