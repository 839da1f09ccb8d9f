package CalvoRio;

import java.util.LinkedList;

/**
 * The HPACK index space (RFC 7541 2.3): the 61 entries of the static table, then the dynamic table
 * from its newest entry (index 62) on. An entry takes its name and value lengths plus 32 of the
 * capacity; adding or lowering the capacity evicts the oldest entries until the rest fit.
 */
class HpackDynamicTable {
	private static final String[][] STATIC_TABLE = {
		{":authority", ""}, {":method", "GET"}, {":method", "POST"}, {":path", "/"}, {":path", "/index.html"},
		{":scheme", "http"}, {":scheme", "https"}, {":status", "200"}, {":status", "204"}, {":status", "206"},
		{":status", "304"}, {":status", "400"}, {":status", "404"}, {":status", "500"}, {"accept-charset", ""},
		{"accept-encoding", "gzip, deflate"}, {"accept-language", ""}, {"accept-ranges", ""}, {"accept", ""},
		{"access-control-allow-origin", ""}, {"age", ""}, {"allow", ""}, {"authorization", ""},
		{"cache-control", ""}, {"content-disposition", ""}, {"content-encoding", ""}, {"content-language", ""},
		{"content-length", ""}, {"content-location", ""}, {"content-range", ""}, {"content-type", ""},
		{"cookie", ""}, {"date", ""}, {"etag", ""}, {"expect", ""}, {"expires", ""}, {"from", ""}, {"host", ""},
		{"if-match", ""}, {"if-modified-since", ""}, {"if-none-match", ""}, {"if-range", ""},
		{"if-unmodified-since", ""}, {"last-modified", ""}, {"link", ""}, {"location", ""}, {"max-forwards", ""},
		{"proxy-authenticate", ""}, {"proxy-authorization", ""}, {"range", ""}, {"referer", ""}, {"refresh", ""},
		{"retry-after", ""}, {"server", ""}, {"set-cookie", ""}, {"strict-transport-security", ""},
		{"transfer-encoding", ""}, {"user-agent", ""}, {"vary", ""}, {"via", ""}, {"www-authenticate", ""}};

	private final LinkedList<HeaderField> entries = new LinkedList<HeaderField>();
	private int capacity = 4096;
	private int size;

	/**
	 * The entry at a 1-based index of the whole index space.
	 */
	public HeaderField get(int index) {
		if (index >= 1 && index <= STATIC_TABLE.length) {
			return new HeaderField(STATIC_TABLE[index - 1][0], STATIC_TABLE[index - 1][1]);
		}
		int dynamic = index - STATIC_TABLE.length - 1;
		if (dynamic < 0 || dynamic >= this.entries.size()) {
			throw new ConfigException(1, "COMPRESSION_ERROR: HPACK index " + index + " is not in the table");
		}
		return this.entries.get(dynamic);
	}

	/**
	 * The index of an entry with this name and value, or -1.
	 */
	public int findIndex(HeaderField field) {
		for (int i = 1; i <= STATIC_TABLE.length + this.entries.size(); i++) {
			HeaderField entry = get(i);
			if (entry.getName().equals(field.getName()) && entry.getValue().equals(field.getValue())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The index of the first entry with this name, or -1.
	 */
	public int findNameIndex(String name) {
		for (int i = 1; i <= STATIC_TABLE.length + this.entries.size(); i++) {
			if (get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	public void add(String name, String value) {
		this.entries.addFirst(new HeaderField(name, value));
		this.size += name.length() + value.length() + 32;
		evict();
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
		evict();
	}

	private void evict() {
		while (this.size > this.capacity && !this.entries.isEmpty()) {
			HeaderField oldest = this.entries.removeLast();
			this.size -= oldest.getName().length() + oldest.getValue().length() + 32;
		}
	}
}
