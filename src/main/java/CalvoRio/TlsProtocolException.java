package CalvoRio;

/**
 * Unchecked error of the TLS setup, such as asking for versions the runtime lacks.
 */
class TlsProtocolException extends RuntimeException {
  public TlsProtocolException(Exception cause) {
    super(cause.getMessage(), cause);
  }
}
