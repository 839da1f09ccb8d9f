package CalvoRio;

/**
 * A repeated group of an EDI interchange model: how often it occurs, and its segments and loops.
 */
class EdiLoop extends EdiContainer {
  private int minOccurs;
  private int maxOccurs;

  public int getMinOccurs() {
    return minOccurs;
  }

  public void setMinOccurs(int minOccurs) {
    this.minOccurs = minOccurs;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public void setMaxOccurs(int maxOccurs) {
    this.maxOccurs = maxOccurs;
  }
}
