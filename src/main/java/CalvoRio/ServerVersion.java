package CalvoRio;

/**
 * The major and minor version a database server reports.
 */
public class ServerVersion {
   public final int major;
   public final int minor;

   public ServerVersion(int major, int minor) {
      this.major = major;
      this.minor = minor;
   }
}
