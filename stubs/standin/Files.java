package standin;

/**
 * Part of the stand-in server (see StandInServer).
 */
final class Files {

	private final StandInServer server;

	Files(StandInServer server) {
		this.server = server;
	}
}
