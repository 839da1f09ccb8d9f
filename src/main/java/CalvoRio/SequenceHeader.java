package CalvoRio;

/**
 * The accuracy SEQUENCE of a TSTInfo, kept as its contents.
 */
class SequenceHeader extends NameMapper {
    public SequenceHeader() {
        tag = 0x30;
    }
}
