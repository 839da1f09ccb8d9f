package CalvoRio;

/**
 * The privileges granted on one named object; each kind of object decides which privileges it
 * keeps.
 */
public abstract class PrivilegeSetBase implements Cloneable {
   private final String name;

   protected PrivilegeSetBase(String name) {
      this.name = name;
   }

   /**
    * The name of the object the privileges are granted on.
    */
   public String getName() {
      return name;
   }

   public abstract void setPrivilege(Privilege priv, PrivilegeLevel level);

   public abstract PrivilegeLevel getPrivilege(Privilege priv);

   @Override
   public abstract Object clone();
}
