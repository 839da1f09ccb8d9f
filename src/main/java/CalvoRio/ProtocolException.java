/*
 * Unchecked coded error of the protocol and ASN.1 code; it has the shape of ConfigException.
 */
package CalvoRio;

public class ProtocolException extends ConfigException {
   public ProtocolException(int code, String message) {
      super(code, message);
   }

   public ProtocolException(String message) {
      super(message);
   }

   public ProtocolException(Throwable cause) {
      super(cause);
   }
}
