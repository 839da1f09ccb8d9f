/*
 * Callback contract for emitting results: coded errors, named attributes in text, integer or list
 * form, elements, raw text, and a flag word with a boolean array.
 */
package CalvoRio;

public interface ResultWriter {
  public void writeError(int code, String msg);

  public void writeListAttribute(String prefix, String name, String itemKey, String[] indices);

  public void writeAttribute(String prefix, String name, String val);

  public void writeElement(String prefix, String name, String attr, String value);

  public void writeIntAttribute(String prefix, String name, int value);

  public void writeText(String text);

  public void writeFlags(long flags, int prefixNum, int cAttrs, boolean[] bound);
}
