package CalvoRio;

/**
 * The node base under the name the content nodes use; their contents can also be built up piece
 * by piece.
 */
abstract class AsnElement extends ParsedNode {
    public void appendContents(byte[] data, int offset, int length) {
        byte[] joined = java.util.Arrays.copyOf(contents, contents.length + length);
        System.arraycopy(data, offset, joined, contents.length, length);
        contents = joined;
    }
}
