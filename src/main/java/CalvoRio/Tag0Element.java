package CalvoRio;

/**
 * CertificateChoices' extendedCertificate [0], kept as its contents octets as OrAddress keeps its
 * own; the other alternatives of the CMS CHOICEs read the same way extend it.
 */
class Tag0Element extends OrAddress {
}
