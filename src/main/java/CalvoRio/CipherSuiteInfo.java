package CalvoRio;

/**
 * What the TLS code asks of a cipher suite: the hash of its PRF (1 SHA-256, 2 SHA-384) from TLS 1.2
 * on (before it, 0: MD5 with SHA-1), and whether it is an export suite.
 */
class CipherSuiteInfo {
    private final int prfHashIndex;
    private final boolean export;

    CipherSuiteInfo(int prfHashIndex, boolean export) {
        this.prfHashIndex = prfHashIndex;
        this.export = export;
    }

    public int getPrfHashIndex(int version) {
        return version >= 0x0303 || (version & 0xFFFF) == 0xFEFD ? prfHashIndex : 0;
    }

    public boolean isExport() {
        return export;
    }
}
