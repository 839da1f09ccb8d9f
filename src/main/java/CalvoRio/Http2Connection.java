package CalvoRio;

/**
 * What the HTTP/2 streams of one connection share for HPACK: the encoder's and the decoder's
 * tables, the names of headers never to be indexed (comma-separated), the largest table size
 * allowed (SETTINGS_HEADER_TABLE_SIZE, 4096 at first) and a log.
 */
class Http2Connection {
	private final HpackDynamicTable encoderTable = new HpackDynamicTable();
	private final HpackDynamicTable decoderTable = new HpackDynamicTable();
	private final String sensitiveHeaderNames;
	private final TraceLog traceLog;
	private int maxTableSize = 4096;
	private int headerTableSize = 4096;

	public Http2Connection(String sensitiveHeaderNames, TraceLog traceLog) {
		this.sensitiveHeaderNames = sensitiveHeaderNames == null ? "" : sensitiveHeaderNames;
		this.traceLog = traceLog;
	}

	public HpackDynamicTable getEncoderTable() {
		return this.encoderTable;
	}

	public HpackDynamicTable getDecoderTable() {
		return this.decoderTable;
	}

	public String getSensitiveHeaderNames() {
		return this.sensitiveHeaderNames;
	}

	public int getMaxTableSize() {
		return this.maxTableSize;
	}

	/**
	 * The table size the peer's last dynamic table size update chose, below the largest allowed.
	 */
	public void setHeaderTableSize(int size) {
		this.headerTableSize = size;
	}

	public void log(String message, String level) {
		if (this.traceLog != null) {
			byte[] line = (message + "\r\n").getBytes(java.nio.charset.StandardCharsets.UTF_8);
			this.traceLog.write(level, line, 0, line.length);
		}
	}
}
