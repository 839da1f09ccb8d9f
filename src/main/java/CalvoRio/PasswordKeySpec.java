/*
 * KeySpec holding key bytes and a cipher parameter spec; the array is stored without copying.
 */
package CalvoRio;

import java.security.spec.KeySpec;

class PasswordKeySpec
  implements KeySpec
{
  private KeyParameterSpec cipherSpec;
  private byte[] keyBytes;
  
  public PasswordKeySpec(byte[] keyBytes, KeyParameterSpec cipherSpec)
  {
    this.cipherSpec = cipherSpec;
    this.keyBytes = keyBytes;
  }
}
