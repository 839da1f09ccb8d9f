package CalvoRio;

/**
 * RecipientInfo pwri [3], kept as its contents octets.
 */
class ThirdTaggedField extends FirstTaggedField {
}
