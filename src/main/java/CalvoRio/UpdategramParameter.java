package CalvoRio;

/**
 * One value of an updategram command: the parameter name used in its SQL, the declared type name
 * and the value as written in the XML.
 */
public class UpdategramParameter {
  public String name;
  public String type;
  public String value;

  public UpdategramParameter(String name, String type, String value) {
    this.name = name;
    this.type = type;
    this.value = value;
  }
}
