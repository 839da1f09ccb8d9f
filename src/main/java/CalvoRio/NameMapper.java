package CalvoRio;

/**
 * DER node base under the name the named-attribute, packet and algorithm nodes use, with the table
 * of X.500 attribute short names: lookup gives the short name of a known OID. Its contents hooks
 * run in a chain, each by default handing on to the next: readContent, deserialize, parseAlgorithm,
 * then ParsedNode's; its ending hooks likewise: finish, finishRead, skipRemaining. present and
 * hasContent follow complete once parsed; before that present tells whether the part is there to
 * be written (by default it is), and an optional part absent is set so.
 * Writing goes writeTo, serialize, encode.
 */
class NameMapper extends ParsedNode implements Asn1Object {
    /** The tag under the names the fixed-code and packet nodes set; parse takes it when tag is unset. */
    public int code;
    public int packetType;
    public boolean present = true;
    public boolean hasContent;
    protected boolean optional;

    private static final String[][] NAMES = {
        {"2.5.4.3", "CN"}, {"2.5.4.4", "SN"}, {"2.5.4.5", "SERIALNUMBER"}, {"2.5.4.6", "C"},
        {"2.5.4.7", "L"}, {"2.5.4.8", "S"}, {"2.5.4.9", "STREET"}, {"2.5.4.10", "O"},
        {"2.5.4.11", "OU"}, {"2.5.4.12", "T"}, {"2.5.4.42", "G"}, {"2.5.4.43", "I"},
        {"0.9.2342.19200300.100.1.25", "DC"}, {"0.9.2342.19200300.100.1.1", "UID"},
        {"1.2.840.113549.1.9.1", "E"}};

    /** The short name of oid, or null when it is not a known attribute. */
    public static String lookup(String oid) {
        for (String[] pair : NAMES) {
            if (pair[0].equals(oid)) {
                return pair[1];
            }
        }
        return null;
    }

    /** The OID of a short name (case ignored); anything else is taken as an OID already. */
    static String oidOf(String name) {
        for (String[] pair : NAMES) {
            if (pair[1].equalsIgnoreCase(name.trim())) {
                return pair[0];
            }
        }
        return name.trim();
    }
    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public boolean isPresent() {
        return present;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public int read(byte[] input, int offset) {
        return parse(input, offset);
    }

    public int readFrom(byte[] input, int offset) {
        return parse(input, offset);
    }

    /** Reads the next element of reader into this node. */
    public void parse(BinaryReader reader) {
        byte[] der = reader.readRawElement();
        if (decode(der, 0) != der.length) {
            throw new ConfigException(446, "Incomplete element with tag " + tag);
        }
    }

    /** Takes code or packetType as the tag when the tag itself is unset. */
    protected void takeTag() {
        if (tag == 0) {
            tag = code != 0 ? code : packetType;
        }
    }

    /** A node with no tag set (a generic one, as algorithm parameters) takes the tag it finds. */
    @Override
    public int parse(byte[] input, int offset) {
        takeTag();
        if (tag == 0 && offset < input.length) {
            tag = input[offset] & 0xff;
        }
        int end = super.parse(input, offset);
        present = hasContent = complete;
        return end;
    }

    @Override
    protected int parseChildren(byte[] input, int offset) {
        return readContent(input, offset);
    }

    protected int readContent(byte[] input, int offset) {
        return deserialize(input, offset);
    }

    protected int deserialize(byte[] input, int offset) {
        return parseAlgorithm(input, offset);
    }

    protected int parseAlgorithm(byte[] input, int offset) {
        return super.parseChildren(input, offset);
    }

    protected int finish(byte[] input, int offset) {
        return finishRead(input, offset);
    }

    protected int finishRead(byte[] input, int offset) {
        return skipRemaining(input, offset);
    }

    /**
     * Completes the node once the rest of its contents has arrived, and skips it: up to the end of
     * a definite length, or element by element (each once it has all arrived) past the two zero
     * octets that end an indefinite one.
     */
    protected int skipRemaining(byte[] input, int offset) {
        while (indefiniteLength) {
            if (offset + 2 > input.length) {
                return offset;
            }
            if (input[offset] == 0 && input[offset + 1] == 0) {
                complete = true;
                return offset + 2;
            }
            int end = elementEnd(input, offset);
            if (end < 0) {
                return offset;
            }
            offset = end;
        }
        if (contentsEnd > input.length) {
            return offset;
        }
        complete = true;
        return contentsEnd;
    }

    /** The end of the element at offset (nested indefinite lengths included), or -1 while it has not all arrived. */
    static int elementEnd(byte[] input, int offset) {
        if (offset + 2 > input.length) {
            return -1;
        }
        int first = input[offset + 1] & 0xff;
        int pos = offset + 2 + (first > 0x80 ? first & 0x7f : 0);
        if (first != 0x80) {
            int length = StringUtil.readLength(input, offset + 1, input.length);
            return length >= 0 && pos + length <= input.length ? pos + length : -1;
        }
        while (pos >= 0 && pos + 2 <= input.length) {
            if (input[pos] == 0 && input[pos + 1] == 0) {
                return pos + 2;
            }
            pos = elementEnd(input, pos);
        }
        return -1;
    }

    /** Reads parts in order, each as far as has arrived; once all are complete, skips the rest of the contents. */
    protected int readParts(byte[] input, int offset, ParsedNode... parts) {
        for (ParsedNode part : parts) {
            offset = part.parse(input, offset);
            if (!part.complete) {
                return offset;
            }
        }
        return skipRemaining(input, offset);
    }

    /** Called once the node's own fields are read. */
    public void completeParse() {
        finish();
    }

    /** True while the contents go on past pos (and the byte at pos has arrived). */
    protected boolean hasMore(byte[] input, int pos) {
        if (indefiniteLength) {
            return pos + 1 < input.length && (input[pos] != 0 || input[pos + 1] != 0);
        }
        return pos < contentsEnd && pos < input.length;
    }

    protected int peekTag(byte[] input, int pos) {
        return input[pos] & 0xff;
    }

    protected int byteAt(byte[] input, int pos) {
        return input[pos] & 0xff;
    }

    public void writeTo(EncodingBuffer buffer) throws ConfigException {
        takeTag();
        serialize(buffer);
    }

    public void serialize(EncodingBuffer buffer) throws ConfigException {
        encode(buffer);
    }
}
