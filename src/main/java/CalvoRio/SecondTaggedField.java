package CalvoRio;

/**
 * RecipientInfo kekri [2], kept as its contents octets.
 */
class SecondTaggedField extends FirstTaggedField {
}
