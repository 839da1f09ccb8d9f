/*
 * Base of the components that belong to an owner: the parent and sub-parent objects they were
 * made for, and a text comparison that ignores case.
 */
package CalvoRio;

public abstract class ComponentBase {
  protected final Object parent;
  protected final Object subParent;

  protected ComponentBase(Object parent, Object subParent) {
    this.parent = parent;
    this.subParent = subParent;
  }

  protected boolean textEquals(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }
}
