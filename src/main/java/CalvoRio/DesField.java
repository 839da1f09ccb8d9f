package CalvoRio;

import java.util.Vector;

/**
 * A field of a template segment: a simple field (status, data type and lengths) or a composite
 * of simple components.
 */
class DesField {
  String name;
  char status;
  String dataType = "";
  int minLength;
  int maxLength;
  boolean composite;
  final Vector components = new Vector();

  public String getName() {
    return name;
  }

  public char getStatus() {
    return status;
  }

  public String getDataType() {
    return dataType;
  }

  public int getMinLength() {
    return minLength;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public boolean isComposite() {
    return composite;
  }

  public Vector getComponents() {
    return components;
  }
}
