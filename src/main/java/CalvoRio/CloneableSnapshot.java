/*
 * Makes the inherited clone public and returns whatever the clone of SnapshotBase produces.
 */
package CalvoRio;

public class CloneableSnapshot extends SnapshotBase {
  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
