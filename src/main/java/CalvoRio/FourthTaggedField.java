package CalvoRio;

/**
 * RecipientInfo ori [4], kept as its contents octets.
 */
class FourthTaggedField extends FirstTaggedField {
}
