package CalvoRio;

/**
 * The signature algorithm of a signed record.
 */
class PayloadBlock extends SignatureAlgorithmStream {
}
