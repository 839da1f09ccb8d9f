package CalvoRio;

/**
 * CertificateChoices [2], kept as its contents octets.
 */
class Tag2Element extends Tag0Element {
}
