/*
 * Writes named values to a destination. Most setters take a name, an int type code vt and a value,
 * while the binary setter takes a long code.
 */
package CalvoRio;

/** 
 * Interface for writing values to a destination
 */
public interface ValueWriter extends Writer {   
  void setStringValue(String name, int vt, String v);
  void setBooleanArray(String name, int vt, boolean[] v);

  void setNamedString(String name, int vt, String v);
  void setOtherString(String name, int vt, String v);

  /**
   * Both operations act on a single named item; the interface does not show how clearing differs
   * from removing.
   */
  void clearValue(String name);
  void removeValue(String name);

  void setBinaryValue(String name, long vt, byte[] v);
  void setQualifiedValue(String name, int vt, String v, String v2);

  void setFlag(String itemName, boolean flag);
  void setFlags(String itemName, boolean[] flags);
}
