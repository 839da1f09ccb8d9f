package CalvoRio;

/**
 * A key the TLS session holds, known by its size, which getFragmentLimit takes when it is set.
 */
class TlsKey {
    private final int keySize;

    TlsKey(int keySize) {
        this.keySize = keySize;
    }

    public int getKeySize() {
        return keySize;
    }
}
