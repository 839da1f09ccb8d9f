package CalvoRio;

/**
 * AES-GCM parameters (a SEQUENCE of nonce and tag length), kept as their contents.
 */
class GcmParameters extends NameMapper {
    public GcmParameters() {
        tag = 0x30;
    }
}
