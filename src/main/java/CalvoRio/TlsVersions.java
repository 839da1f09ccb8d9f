package CalvoRio;

/**
 * The TLS protocol versions a caller can ask for: one bit flag per JSSE protocol name, in the same
 * order.
 */
final class TlsVersions {
  public static final int SSL3 = 1;
  public static final int TLS1 = 2;
  public static final int TLS11 = 4;
  public static final int TLS12 = 8;
  public static final int TLS13 = 16;

  public static final int[] FLAGS = { SSL3, TLS1, TLS11, TLS12, TLS13 };
  public static final String[] NAMES = { "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };

  private TlsVersions() {
  }
}
