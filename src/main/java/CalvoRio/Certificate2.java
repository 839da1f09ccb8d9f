package CalvoRio;

/**
 * An X.509 certificate node: tbsCertificate, signature algorithm and signature, as MessageRecord
 * reads and writes them.
 */
class Certificate2 extends MessageRecord {
    @Override
    public void encode(EncodingBuffer buffer) throws ConfigException {
        serialize(buffer);
    }
}
