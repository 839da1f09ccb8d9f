package CalvoRio;

/**
 * The version INTEGER of an Asn1Sequence: a serial-number-like primitive.
 */
class VersionElement extends SerialElement {
}
