package CalvoRio;

/**
 * Default limits of the emulated MySQL server.
 */
public class ServerDefaults {
  /**
   * The largest packet the server takes, MySQL 5.7's default of 4 MB.
   */
  public static final int maxAllowedPacket = 4194304;
}
