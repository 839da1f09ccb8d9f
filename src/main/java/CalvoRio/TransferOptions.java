package CalvoRio;

/**
 * How rows are transferred into a table: the transfer mode, option bits (hasOption), backup
 * option bits, and the column matching rule (a ColumnUtils match mode).
 */
public class TransferOptions implements Cloneable {
   public int transferMode;
   public boolean incrementalMode;
   public boolean bulkSupported;
   public int options;
   public int backupManager;
   public int backupOptions;
   public int rowsBackupOptions;
   public int columnMatchMode;
   public String excludedColumn;
   /**
    * How a time value is written as text (default HH:mm:ss.fff), and the language tag of the
    * culture that writes it (null for US English).
    */
   public String timeFormat;
   public String formatCulture;

   public boolean hasOption(int option) {
      return (this.options & option) != 0;
   }

   public boolean hasBackupOption(int option) {
      return (this.backupOptions & option) != 0;
   }

   public boolean hasRowsBackupOption(int option) {
      return (this.rowsBackupOptions & option) != 0;
   }

   public TransferOptions copy() {
      try {
         return (TransferOptions) clone();
      } catch (CloneNotSupportedException e) {
         throw new IllegalStateException(e);
      }
   }
}
