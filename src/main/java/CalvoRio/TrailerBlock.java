package CalvoRio;

/**
 * The signature BIT STRING that ends a signed record, kept as its contents.
 */
class TrailerBlock extends NameMapper {
    public TrailerBlock() {
        tag = 3;
    }
}
