package CalvoRio;

/**
 * The [0] tsa GeneralName of a TSTInfo, kept as its contents.
 */
class Context0Reader extends NameMapper {
    public Context0Reader() {
        tag = 0xa0;
    }
}
