package CalvoRio;

/**
 * The algorithm identifier in a packet's body (a recipient info's key encryption algorithm).
 */
class BodySection extends SignatureAlgorithmStream {
}
