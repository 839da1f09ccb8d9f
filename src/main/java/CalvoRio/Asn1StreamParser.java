package CalvoRio;

/**
 * Reads a CMS ContentInfo as its bytes arrive: parse takes what it can of the bytes given and
 * returns how many it took; the rest is to be given again with the bytes that follow.
 * contentInfo.content is an EnvelopedData for enveloped data (read as far as has arrived), and a
 * node kept whole for any other content type.
 */
class Asn1StreamParser {
    public final ContentInfo contentInfo = new ContentInfo();

    public int parse(byte[] input, int offset) {
        return contentInfo.parse(input, offset) - offset;
    }

    /** ContentInfo: contentType, then the content inside an explicit [0]. */
    static class ContentInfo extends NameMapper {
        public final BaseHandler contentType = new BaseHandler();
        public NameMapper content = null;
        private final Explicit explicit = new Explicit();

        ContentInfo() {
            tag = 0x30;
        }

        @Override
        protected int readContent(byte[] input, int offset) {
            offset = contentType.parse(input, offset);
            if (!contentType.complete) {
                return offset;
            }
            if (content == null) {
                content = contentType.oid.equals("1.2.840.113549.1.7.3") ? new EnvelopedData() : new NameMapper();
                explicit.inner = content;
            }
            return readParts(input, offset, explicit);
        }
    }

    /** An explicit [0] around one node. */
    static class Explicit extends NameMapper {
        ParsedNode inner;

        Explicit() {
            tag = 0xa0;
        }

        @Override
        protected int readContent(byte[] input, int offset) {
            return readParts(input, offset, inner);
        }
    }
}
