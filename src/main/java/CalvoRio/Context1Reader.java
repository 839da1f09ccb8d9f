package CalvoRio;

/**
 * The [1] extensions of a TSTInfo, kept as its contents.
 */
class Context1Reader extends NameMapper {
    public Context1Reader() {
        tag = 0xa1;
    }
}
