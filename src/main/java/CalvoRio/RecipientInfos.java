package CalvoRio;

/**
 * The SET OF RecipientInfo of a CMS EnvelopedData, read as key transport recipients.
 */
class RecipientInfos extends ContainerNode {
    public int size() {
        return childCount();
    }

    public ParsedNode get(int index) {
        return getChild(index);
    }

    @Override
    protected ParsedNode createChild() {
        return new KeyTransRecipientInfo();
    }
}
