package CalvoRio;

import java.util.Vector;

/**
 * A composite EDI field: its components (EdiSimpleField) in order.
 */
class EdiCompositeField extends EdiField {
  private final Vector components = new Vector();

  public void addComponent(EdiSimpleField component) {
    components.add(component);
  }

  public Vector getComponents() {
    return components;
  }
}
