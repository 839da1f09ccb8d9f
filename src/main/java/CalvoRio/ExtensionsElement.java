package CalvoRio;

/**
 * The Extensions part of an Asn1Sequence.
 */
class ExtensionsElement extends ExtensionList {
}
