package CalvoRio;

/**
 * The messageImprint SEQUENCE of a TSTInfo, kept as its contents.
 */
class OidReader extends NameMapper {
    public OidReader() {
        tag = 0x30;
    }
}
