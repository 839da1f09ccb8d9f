package CalvoRio;

/**
 * The node DER output under the name the SEQUENCE OF nodes use; all writing is EncodingBuffer's.
 */
class Asn1Writer extends EncodingBuffer {
    public void wrapWithTag(int tag) {
        wrapInTag(tag);
    }
}
