/*
 * Mutable pair of a name and an enabled flag, empty and false by default; clone builds a new
 * NamedFlag with the same two fields and never throws.
 */
package CalvoRio;

public class NamedFlag
{
  private String name = "";
  private boolean enabled = false;
  
  public NamedFlag() {}
  
  public NamedFlag(String name, boolean enabled) {
    this.name = name;
    this.enabled = enabled;
  }
  
  public String getName() {
    return name;
  }
  
  public void setName(String name) {
    this.name = name;
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
  
  @Override
  public Object clone()
    throws CloneNotSupportedException
  {
    return new NamedFlag(name, enabled);
  }
}
