package CalvoRio;

/**
 * A field of an EDI segment: its name and whether it is mandatory (1) or not (0).
 */
abstract class EdiField {
  private String name;
  private int mandatory;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public int getMandatory() {
    return mandatory;
  }

  public void setMandatory(int mandatory) {
    this.mandatory = mandatory;
  }
}
