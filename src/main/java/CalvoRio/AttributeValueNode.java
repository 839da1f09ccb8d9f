package CalvoRio;

/**
 * One AttributeValue (an ANY): it takes the tag it finds and keeps its contents.
 */
class AttributeValueNode extends NameMapper {
}
