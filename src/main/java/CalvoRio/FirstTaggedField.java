package CalvoRio;

/**
 * RecipientInfo kari [1], kept as its contents octets; the other tagged alternatives extend it.
 */
class FirstTaggedField extends Tag0Element {
    public void read(AsnReader reader, int tag) {
        decode(reader, tag);
    }
}
