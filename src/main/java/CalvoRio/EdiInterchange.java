package CalvoRio;

/**
 * The model of an EDI interchange: its standard ("X12" or "EFACT"), version, release and id, and
 * the envelope segment with the loops and segments after it.
 */
class EdiInterchange extends EdiContainer {
  private String standard;
  private String version;
  private String release;

  public String getStandard() {
    return standard;
  }

  public void setStandard(String standard) {
    this.standard = standard;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getRelease() {
    return release;
  }

  public void setRelease(String release) {
    this.release = release;
  }
}
