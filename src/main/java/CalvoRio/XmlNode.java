package CalvoRio;

/**
 * A node of an XML document model; the same record base as BaseRecord.
 */
public class XmlNode extends BaseRecord
{
}
