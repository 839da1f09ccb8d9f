package CalvoRio;

/**
 * CertificateChoices [3], kept as its contents octets.
 */
class Tag3Element extends Tag0Element {
}
