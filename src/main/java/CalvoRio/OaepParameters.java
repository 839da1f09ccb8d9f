package CalvoRio;

/**
 * RSAES-OAEP parameters (a SEQUENCE), kept as their contents.
 */
class OaepParameters extends NameMapper {
    public OaepParameters() {
        tag = 0x30;
    }
}
