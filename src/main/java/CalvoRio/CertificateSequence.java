/*
 * Encodes its child certificates as one block tagged 0x31.
 */
package CalvoRio;

class CertificateSequence extends ContainerNode {

    public CertificateSequence() {
        tag = 0x31; // Type 49
    }

    @Override
    public void encode(EncodingBuffer buffer) throws ConfigException {
        EncodingBuffer subBuffer = new EncodingBuffer();

        for (int i = 0; i < children.size(); i++) {
            if (!(children.get(i) instanceof NameMapper)) {
                throw new ConfigException(222, "Type validation error in ExtendedCertificatesAndCertificates.");
            }

            Certificate2 cert = (Certificate2) children.get(i);
            cert.encode(subBuffer);
        }

        subBuffer.wrapWithTag(tag);
        buffer.write(subBuffer.toByteArray());
    }

    @Override
    protected NameMapper createChild() {
        // Children created while decoding are `Certificate2` instances.
        return new Certificate2();
    }

}
