package CalvoRio;

/**
 * A named lock; its location is the folder of its lock file, null for a lock held in this JVM
 * alone.
 */
public class FileLock {
   private final int kind;
   private final String name;

   public FileLock(int kind, String name) {
      this.kind = kind;
      this.name = name;
   }

   public String getLocation() {
      return null;
   }
}
