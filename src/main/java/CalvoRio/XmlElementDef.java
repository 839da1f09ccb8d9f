package CalvoRio;

/**
 * An element definition gathered into an XmlComplexType.
 */
class XmlElementDef extends BaseRecord
{
}
