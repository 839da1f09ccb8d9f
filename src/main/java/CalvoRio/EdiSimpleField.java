package CalvoRio;

/**
 * A simple EDI field: its data type and lengths.
 */
class EdiSimpleField extends EdiField {
  private String dataType;
  private int minLength;
  private int maxLength;

  public String getDataType() {
    return dataType;
  }

  public void setDataType(String dataType) {
    this.dataType = dataType;
  }

  public void setMinLength(int minLength) {
    this.minLength = minLength;
  }

  public void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }
}
