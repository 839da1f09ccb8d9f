package CalvoRio;

/**
 * An item attribute name taken apart: [namespace:]name[#index]. name#3 is the third value of a
 * multi-valued attribute; name# is meta, the number of values, and as a pattern the open-ended
 * list name#1..n; a name with * or ? is a meta pattern. The storage key is the name the values
 * are kept under (the namespace and name, lower-cased for a case-insensitive item).
 */
public class AttributeSpec
{
  public String namespace;

  public String name;

  public String storageKey;

  public boolean multiValued;

  /** The 1-based index of name#index; -1 for name#. */
  public int maxValues;

  public boolean isMeta;
}
