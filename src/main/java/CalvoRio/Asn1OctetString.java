package CalvoRio;

/**
 * An OCTET STRING node; its value is the contents octets.
 */
class Asn1OctetString extends ParsedNode {
    public Asn1OctetString() {
        tag = 4;
    }
}
