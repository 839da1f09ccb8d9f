package CalvoRio;

/**
 * RecipientInfo ktri, the untagged KeyTransRecipientInfo SEQUENCE, kept as its contents octets.
 */
class SequenceField extends Tag0Element {
    public void read(AsnReader reader) {
        decode(reader, 0x30);
    }
}
