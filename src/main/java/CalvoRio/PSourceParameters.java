package CalvoRio;

/**
 * The pSpecified parameter of OAEP (an OCTET STRING), kept as its contents.
 */
class PSourceParameters extends NameMapper {
    public PSourceParameters() {
        tag = 0x04;
    }
}
