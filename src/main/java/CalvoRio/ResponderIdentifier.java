package CalvoRio;

/**
 * The responder's name in an OCSP response; toString gives it as "CN=..., O=..." text.
 */
class ResponderIdentifier extends NameValueList {
    public void readFrom(BinaryReader reader) {
        read(reader);
    }
}
