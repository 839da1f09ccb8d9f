/*
 * Reads a DER INTEGER of one to four contents octets into value, and writes value back as its
 * fewest two's-complement octets.
 */
package CalvoRio;

/**
 * An INTEGER node holding an int value, written in the fewest two's-complement octets.
 */
class Asn1Integer extends ParsedNode {
    public int value;

    public Asn1Integer() {
        tag = 2;
    }

    @Override
    protected int transform(byte[] input, int offset) {
        if (offset == contentsEnd || contentsEnd - offset > 4) {
            throw new ConfigException(446, "INTEGER length " + (contentsEnd - offset) + " not supported");
        }
        // The first octet stays signed so that negatives sign-extend: contents FF 7F give -1, then
        // (-1 << 8) | 0x7F = -129.
        value = input[offset];
        for (int i = offset + 1; i < contentsEnd; i++) {
            value = (value << 8) | (input[i] & 0xff);
        }
        return decodeContents(input, contentsEnd);
    }

    @Override
    public void writeParams(EncodingBuffer os) throws ConfigException {
        // toByteArray gives the shortest two's-complement form, so 128 becomes 00 80 and -1
        // becomes FF.
        contents = java.math.BigInteger.valueOf(value).toByteArray();
        super.writeParams(os);
    }
}
