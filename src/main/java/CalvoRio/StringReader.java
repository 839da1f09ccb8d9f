package CalvoRio;

/**
 * The genTime GeneralizedTime of a TSTInfo, kept as its contents.
 */
class StringReader extends NameMapper {
    public StringReader() {
        tag = 0x18;
    }
}
