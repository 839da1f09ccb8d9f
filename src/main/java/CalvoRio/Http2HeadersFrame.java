/*
 * Builds and reads HTTP/2 HEADERS frames and carries the HPACK encoding and decoding they use.
 * serialize writes optional padding and priority fields, then HPACK-encodes the stream's pending
 * headers through the connection's encoder table. parse strips padding and priority, then decodes
 * the header block through the connection's decoder table into HeaderField entries. Both tables
 * belong to the connection and change as headers are coded, so frames must be encoded in send
 * order and decoded in receive order. encodeInteger and decodeInteger implement HPACK's prefixed
 * integers, and decodeString reads a length-prefixed, optionally Huffman-coded string.
 */
package CalvoRio;

import java.util.Vector;

class Http2HeadersFrame extends Http2Frame {
	/**
	 * These names are compared ignoring case by isConnectionSpecific.
	 */
	private static final String[] HOP_BY_HOP_HEADERS = { "connection", "keep-alive", "proxy-connection", "transfer-encoding", "upgrade" };
	/**
	 * This defaults to true, so serialize sets END_STREAM unless setEndStream(false) is called
	 * first.
	 */
	private boolean endStream = true;
	private int padLength = 0;
	private int weight = 0;
	private int streamDependency = 0;
	/**
	 * Replaced with the decoded list by parse.
	 */
	private Vector headers = new Vector();

	private Http2Stream stream = null;

	public void setEndStream(boolean endStream) {
		this.endStream = endStream;
	}

	public Vector getHeaders() {
		return this.headers;
	}

	public boolean isEndStream() {
		// This reads the flag bits, not the endStream field, so it reflects only what serialize or
		// parse has set.
		return ((this.getFlags() & 0x01) == 0x01); // if the END_STREAM (0x1) bit is set
	}

	public boolean isEndHeaders() {
		return ((this.getFlags() & 0x04) == 0x04); // If the END_HEADERS (0x4) bit is set
	}

	public boolean hasPriority() {
		return ((this.getFlags() & 0x20) == 0x20); // If the PRIORITY (0x20) bit is set
	}

	public void markEndStream() {
		this.setFlags(this.getFlags() | 0x01); // set the END_STREAM (0x1) bit
	}

	public void markEndHeaders() {
		this.setFlags(this.getFlags() | 0x04); // set the END_HEADERS (0x4) bit
	}
	
	public Http2HeadersFrame(Http2Stream s) {
		this.stream = s;
	}

	public static boolean isConnectionSpecific(String name, String value) {
		for (int i=0; i < Http2HeadersFrame.HOP_BY_HOP_HEADERS.length; i++) {
  			// "te" counts as connection-specific only when its value is not "trailers" ignoring
  			// case. For example, "te: gzip" gives true and "te: trailers" gives false.
  			if (name.equalsIgnoreCase(Http2HeadersFrame.HOP_BY_HOP_HEADERS[i])) {
        			return true;
			}
  			else if (name.equalsIgnoreCase("te")) {
				if (!value.equalsIgnoreCase("trailers")) {
					return true;
				}
    			}
		}
		return false;
	}

	@Override
	public byte[] serialize() {
		ByteBuffer2 bb = new ByteBuffer2();

		// The pad-length byte must come first in the payload, and the PADDED flag tells the reader
		// it is there.
		if (this.padLength > 0) {
			bb.writeByte(this.padLength);
			this.setFlags(this.getFlags() | 0x08); // set the PADDED (0x8) bit
		}

		// The PRIORITY flag is never set here, so the priority fields are written only when a
		// caller set that flag beforehand.
		if (this.hasPriority()) {
			bb.writeInt(this.streamDependency); // E + Stream Dependency
			bb.writeByte(this.weight);
		}

		if (this.endStream) {
			this.markEndStream();
		}

		// The pending headers on the stream are encoded, not this frame's headers list, always
		// with Huffman coding. This adds entries to the connection's encoder table.
		bb.write(Http2HeadersFrame.encodeHeaders(true, this.stream.pendingHeaders, this.stream.getConnection().getEncoderTable(), this.stream.getConnection().getSensitiveHeaderNames()));

		if (this.padLength > 0) {
			bb.write(new byte[this.padLength]);
		}

		// Type 0x01 marks a HEADERS frame, and super.serialize builds the frame around the
		// payload.
		this.setType(0x01);
		this.setPayload(bb.toByteArray());

		return super.serialize();
	}

	@Override
	public void parse(byte[] data) {
		// The base parse fills in the flags, length and payload that are read below.
		super.parse(data);

		ByteBuffer2 bb = new ByteBuffer2(this.getPayload());

		if ((this.getFlags() & 0x08) == 0x08) { // If the PADDED (0x8) bit is set
			this.padLength = bb.readByte() & 0xFF;

			// The pad length must be smaller than the frame length, so a header block can always
			// remain before the padding.
			if (this.padLength >= this.getLength()) {
				throw new ConfigException(1, "PROTOCOL_ERROR: Received HeadersFrame has padLength greater than dataLength");
			}
		}

		if (this.hasPriority()) {
			this.streamDependency = bb.readInt();
			this.weight = bb.readByte() & 0xFF;
		}

		byte[] headerBlockFragment = bb.readRemaining();

		// Decoding stops at length minus padLength, so the trailing pad bytes are never read as
		// headers.
		this.headers = Http2HeadersFrame.decodeHeaders(headerBlockFragment, 0, headerBlockFragment.length - this.padLength, this.stream);
	}

	//HPACK integer encoding with an N-bit prefix
	public static byte[] encodeInteger(int value, int N){
		// Example with N=5 and value 1337: max is 31, so byte 31 is written and 1306 remains. 1306
		// % 128 = 26 plus 128 gives 154, and 10 remains, giving bytes 31, 154, 10. The caller ORs
		// type bits into the first byte.
		ByteAccumulator acc = new ByteAccumulator();

		int max = ((1 << N) - 1);
		
		if (value < max){
			acc.appendByte((byte)(value & 0xff));
		}
		else {
			acc.appendByte((byte)(max & 0xFF));
			value -= max;
			while (value >= 128) {
				acc.appendByte((byte)(((value % 128) + 128) & 0xFF));
				value = value / 128;
			}
			acc.appendByte((byte)(value & 0xFF));
		}

		return acc.getBytes();
	}

	//HPACK integer decoding with an N-bit prefix
	public static int decodeInteger(ByteBuffer2 buffer, int N){
		// Reverses encodeInteger. For 31, 154, 10 with N=5: the prefix is 31 = max, then 154 & 127
		// = 26 gives 57, and 10 << 7 = 1280 gives 1337. The loop stops because 10 has no high bit.
		int value = 0;
		int max = (1 << N) - 1;
		value = buffer.readByte()&0xFF;
		value &= max;
		if (value < max){
			return value;
		} 
		else {
			int m = 0;
			while (true) {
				byte currByte = (byte)buffer.readByte();
				long increment = ((long)(currByte & 127)) << m;
				// m passes 28 on the sixth continuation byte. Either that or a sum above
				// Integer.MAX_VALUE throws before the value is changed.
				if (m > 28 || value + increment > Integer.MAX_VALUE) {
					throw new ConfigException(1, "COMPRESSION_ERROR: HPACK integer exceeds the maximum supported value");
				}
				value += (int)increment;
				m += 7;
				if ((currByte & 128) != 128){
					break;
				}
			}
		}
		return value;
	}

	public static byte[] encodeHeaders(boolean huffmanEncode, Vector headers, HpackDynamicTable encoderTable, String neverIndexedList) {
		String[] headersArray = null;

		// The never-indexed names are a comma-separated list, and an empty list means every header
		// may be indexed.
		if (neverIndexedList.length() > 0) {
			headersArray = StringUtil.split(neverIndexedList, ",", true);
		} else {
			headersArray = new String[0];
		}
		ByteBuffer2 bb = new ByteBuffer2();

		for (int i=0; i<headers.size(); i++) {
			boolean neverIndexed = false;
			// Names are lowercased before lookup, encoding and storage in the table.
			String headerField = ((HeaderField)headers.get(i)).getName().toLowerCase();
			String headerValue = ((HeaderField)headers.get(i)).getValue();

			for (int j=0; j<headersArray.length; j++ ) {

				if (headerField.equalsIgnoreCase(headersArray[j])) {
					neverIndexed = true;
					break;
				}
			}

			// An exact name and value match is sent as a single index with the high bit set, and
			// nothing is added to the table.
			int index = encoderTable.findIndex(new HeaderField(headerField, headerValue));
			if (index != -1) {
				byte[] indexBytes = Http2HeadersFrame.encodeInteger(index, 7);
				indexBytes[0] |= 0x80;

				bb.write(indexBytes);
			}
			else {
				// A name-only match sends the name index: a 4-bit prefix tagged 0001 for
				// never-indexed names, otherwise a 6-bit prefix tagged 01 for incremental
				// indexing.
				index = encoderTable.findNameIndex(headerField);
				if (index != -1) {
					byte[] indexBytes = null;
					if (neverIndexed) {
						indexBytes = Http2HeadersFrame.encodeInteger(index, 4);
						indexBytes[0] |= 0x10; //never indexed: top four bits 0001
					} else {
						indexBytes = Http2HeadersFrame.encodeInteger(index, 6);
						indexBytes[0] |= 0x40;
					}

					bb.write(indexBytes);
				}
				else {
					// With no name match, a bare flag byte (index 0) is followed by the name as a
					// literal string.
					if (neverIndexed) {
						bb.write((byte)0x10);
					}
					else {
						bb.write((byte)0x40); //literal name with incremental indexing
					}
					
					if (huffmanEncode) {
						byte[] nameOut = HuffmanCodec.encode(headerField);
						int nameOutLength = nameOut.length;
						byte[] nameLength;
						nameLength = Http2HeadersFrame.encodeInteger(nameOutLength, 7);
						nameLength[0] |= 0x80;
						
						bb.write(nameLength);
						bb.write(nameOut, 0, nameOutLength);
					} else {
						bb.write(Http2HeadersFrame.encodeInteger(headerField.length(), 7));
						bb.write(StringUtil.toBytes(headerField));
					}

				}

				// The value is always sent as a literal, with the Huffman flag 0x80 set on its
				// length when coded.
				if (huffmanEncode) {

					byte[] valueOut = HuffmanCodec.encode(headerValue);
					int valueOutLength = valueOut.length;
					byte[] valueLength;

					valueLength = Http2HeadersFrame.encodeInteger(valueOutLength, 7);
					valueLength[0] |= 0x80;

					bb.write(valueLength);
					bb.write(valueOut, 0, valueOutLength);

				} else {
					bb.write(Http2HeadersFrame.encodeInteger(headerValue.length(), 7));
					bb.write(StringUtil.toBytes(headerValue));
				}

				// Never-indexed headers stay out of the table; every other header is added, and
				// the capacity is then set to 4096.
				if (!neverIndexed) {
					encoderTable.add(headerField, headerValue);
					encoderTable.setCapacity(4096);
				}
			}
		}

		return bb.toByteArray();
	}

	private static String decodeString(ByteBuffer2 stream) {
		boolean huffmanEncode;
		int length;
		String decodedData;
		// The Huffman bit is peeked before decodeInteger consumes the byte, and the 7-bit mask
		// there drops that bit from the length.
		huffmanEncode = (stream.peek(stream.getPosition()) & 0x80) == 0x80; // first bit of the byte
		length = Http2HeadersFrame.decodeInteger(stream, 7);

		if (huffmanEncode) {
			decodedData = HuffmanCodec.decode(stream.readBytes(length));
		} else {
			decodedData = StringUtil.fromBytes(stream.readBytes(length));
		}

		return decodedData;
	}

	public static Vector decodeHeaders(byte[] payload, int addendum, int unpaddedLength, Http2Stream stream) {
		String name = "";
		String value = "";
		int index = 0;
		HpackDynamicTable dynamicTable = stream.getConnection().getDecoderTable();
		Vector headers = new Vector();
		ByteBuffer2 stream2 = new ByteBuffer2(payload);
		byte firstByte;
		int tableSizeUpdateValue = 0;

		// Entries are decoded until the position, shifted by addendum, reaches unpaddedLength, so
		// padding is excluded.
		while ((stream2.getPosition() + addendum) < unpaddedLength) {
			name = "";
			value = "";

			firstByte = stream2.peek(stream2.getPosition());

			if ((firstByte & 0x80) == 0x80) { // 1xxxxxxx
				// Indexed Header field
				index = Http2HeadersFrame.decodeInteger(stream2, 7);
				name = dynamicTable.get(index).getName();
				value = dynamicTable.get(index).getValue();
			} else if ((firstByte & 64) == 64) { // 01xxxxxx
				// Literal Header field with indexing
				int indexValue = 0;

				// A flag byte of exactly 0x40 means name index 0, so the byte is skipped and a
				// literal name follows.
				if (firstByte != (byte)0x40) {
					// Indexed Name
					indexValue = Http2HeadersFrame.decodeInteger(stream2, 6);
					name = dynamicTable.get(indexValue).getName();
				} else {
					// Non-indexed Name
					stream2.readByte();
					name = Http2HeadersFrame.decodeString(stream2);
				}
				// always non-indexed value
				value = Http2HeadersFrame.decodeString(stream2);

				// Only this representation grows the decoder table, and the capacity is reset to
				// the connection's maximum after each add.
				dynamicTable.add(name, value);
				dynamicTable.setCapacity(stream.getConnection().getMaxTableSize());

			} else if ((firstByte & 0xF0) == 16) { // 0001xxxx
				// Literal header field never indexed
				int indexValue = 0;

				// As with 0x40 above, exactly 0x10 means a literal name follows; no table entry is
				// added for this form.
				if (firstByte != (byte)0x10) {
					// Indexed Name
					indexValue = Http2HeadersFrame.decodeInteger(stream2, 4);
					name = dynamicTable.get(indexValue).getName();
				} else {
					// Non-indexed Name
					stream2.readByte();
					name = Http2HeadersFrame.decodeString(stream2);
				}
				// always non-indexed value
				value = Http2HeadersFrame.decodeString(stream2);

			} else if ((firstByte & 15) == firstByte) { // 0000xxxx
				// Literal header field without indexing
				int indexValue = 0;

				// Bytes 0x01 to 0x0F carry a name index; 0x00 is followed by a literal name, and
				// nothing is added to the table.
				if (firstByte != (byte)0x00) {
					// Indexed Name
					indexValue = Http2HeadersFrame.decodeInteger(stream2, 4);
					name = dynamicTable.get(indexValue).getName();
				} else {
					// Non-indexed Name
					stream2.readByte();
					name = Http2HeadersFrame.decodeString(stream2);
				}
				// always non-indexed value
				value = Http2HeadersFrame.decodeString(stream2);

			} else if ((firstByte & 32) == 32) { // 001xxxxx
				// Dynamic Table Size Update
				tableSizeUpdateValue = Http2HeadersFrame.decodeInteger(stream2, 5);
				// A size update larger than the connection's maximum is rejected. Otherwise it
				// resizes both the connection setting and the decoder table, and adds no header.
				if (tableSizeUpdateValue > stream.getConnection().getMaxTableSize()) {
					throw new ConfigException(1, "COMPRESSION_ERROR: Dynamic table size update exceeds SETTINGS_HEADER_TABLE_SIZE");
				}
				stream.getConnection().setHeaderTableSize(tableSizeUpdateValue);
				dynamicTable.setCapacity(tableSizeUpdateValue);

				stream.getConnection().log("HTTP/2 Headers frame received. SETTINGS_HEADER_TABLE_SIZE : " + tableSizeUpdateValue + ".", "Info");

				continue; // Dynamic table size update does not add header to result
			}

			headers.add(new HeaderField(name, value));
		}

		return headers;
	}

}
