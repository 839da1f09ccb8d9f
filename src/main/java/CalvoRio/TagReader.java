package CalvoRio;

/**
 * The version INTEGER of a TSTInfo, kept as its contents.
 */
class TagReader extends NameMapper {
    public TagReader() {
        tag = 2;
    }
}
