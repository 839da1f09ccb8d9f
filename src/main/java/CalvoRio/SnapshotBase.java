package CalvoRio;

/**
 * Base of copyable snapshots: clone gives a shallow field-by-field copy of the object.
 */
public class SnapshotBase implements Cloneable {
  @Override
  protected Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
