package CalvoRio;

/**
 * A result set that hands a column's value to a reader in the source's own form, skipping the
 * conversion to a Java object.
 */
public interface NativeValueAccess {
   boolean isNativelyAvailable(int column, int targetType);

   boolean readNative(int column, Reader reader) throws Exception;

   /**
    * Takes the value of the column in the source's form; returns whether it read one.
    */
   interface Reader {
      boolean read(Object value) throws Exception;
   }
}
