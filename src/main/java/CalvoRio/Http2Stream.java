package CalvoRio;

import java.util.Vector;

/**
 * An HTTP/2 stream: its connection and the headers (HeaderField) its next HEADERS frame sends.
 */
class Http2Stream {
	public Vector pendingHeaders = new Vector();
	private final Http2Connection connection;

	public Http2Stream(Http2Connection connection) {
		this.connection = connection;
	}

	public Http2Connection getConnection() {
		return this.connection;
	}
}
