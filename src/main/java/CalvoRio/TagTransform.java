/*
 * A transform with an authentication tag: after sealing getTag gives the computed tag; before
 * opening setTag gives the expected one.
 */
package CalvoRio;

public interface TagTransform extends CipherTransform {
  byte[] getTag();

  void setTag(byte[] value);
}
