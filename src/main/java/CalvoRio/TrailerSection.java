package CalvoRio;

/**
 * The OCTET STRING that ends a packet (a recipient info's encrypted key).
 */
class TrailerSection extends SerialElement {
    public TrailerSection() {
        tag = 4;
    }
}
