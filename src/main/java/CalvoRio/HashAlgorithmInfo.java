/*
 * ASN-style record that holds a public-key algorithm id, a hash algorithm id and the hash bytes.
 * Each getter calls ensureDecoded first, so the fields are filled from the raw data on first
 * access. encode writes the two ids as one-byte integers and then the hash, and decode reads them
 * back in the same order.
 */
package CalvoRio;

class HashAlgorithmInfo extends AsnType {
    private int publicKeyAlgorithm;
    private int hashAlgorithm;
    private RecordBuffer hash;

    public HashAlgorithmInfo() {
        this.hash = new RecordBuffer();
        this.setTag(31, false);
        this.publicKeyAlgorithm = 0;
        this.hashAlgorithm = 0;
    }

    public int getPublicKeyAlgorithm() {
        this.ensureDecoded();
        return this.publicKeyAlgorithm;
    }

    public int getHashAlgorithm() {
        this.ensureDecoded();
        return this.hashAlgorithm;
    }

    public byte[] getHash() {
        this.ensureDecoded();
        return this.hash.getBytes();
    }

    public int getHashLength() {
        this.ensureDecoded();
        return this.hash.getLength();
    }

    @Override
    protected void encode(final RecordBuffer buffer) throws ConfigException {
        this.writeInt(buffer, this.publicKeyAlgorithm, 1);
        this.writeInt(buffer, this.hashAlgorithm, 1);
        buffer.write(this.hash.getBytes(), this.hash.getLength());
    }

    /**
     * Must mirror encode: two one-byte ids, then the hash as the last field. The hash buffer is
     * cleared before it is read.
     */
    @Override
    protected void decode() throws ConfigException {
        this.publicKeyAlgorithm = this.readInt(1);
        this.hashAlgorithm = this.readInt(1);
        this.hash.clear();
        this.readBytes(this.hash, -1);
    }

    /**
     * super.toString is called only for its effect on output, and its return value is ignored.
     * This method then appends the algorithm names and the hash in hex before building the text.
     */
    @Override
    public String toString() {
        super.toString();
        this.output.append("\r\n\t\t\tPublic-key Algorithm: ");
        this.output.append(CryptoFormatter.publicKeyAlgorithmName(this.getPublicKeyAlgorithm()));
        this.output.append("\r\n\t\t\tHash Algorithm: ");
        this.output.append(CryptoFormatter.hashAlgorithmName(this.getHashAlgorithm()));
        this.output.append("\r\n\t\t\tHash: ");
        CryptoFormatter.appendHex(this.getHash(), this.getHashLength(), this.output);
        return this.output.build();
    }
}
