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
   /**
    * Rows sent per JDBC batch when useBatch is set, and rows per commit when useTransaction is
    * set (0 or less: one commit at the end); the statement timeout in seconds.
    */
   public int batchSize;
   public int transactionSize;
   public int commandTimeout;
   public boolean useBatch;
   public boolean useTransaction;
   /**
    * With a key among the target columns, a row whose key was already written in this transfer is
    * kept aside instead of written.
    */
   public boolean skipDuplicates;
   /**
    * The language of the formatter that converts values to their target types; useLocalDateTime
    * reads source columns marked IsLocalDateTime as local date-times.
    */
   public String locale = "en";
   public boolean useLocalDateTime;
   /**
    * The progress of the transfer (a ProgressMonitor), or null.
    */
   public Object progress;
   /**
    * Bytes a character takes in the target's column sizes.
    */
   public int bytesPerChar = 1;
   /**
    * Validation bits (2: check string sizes), data bits (2: truncate strings, 4: convert values
    * leniently, 8: truncate binary data) and error bits (1: a too-long value is an error).
    */
   public int validationFlags;
   public int dataFlags;
   public int errorFlags;

   public boolean hasOption(int option) {
      return (this.options & option) != 0;
   }

   public boolean hasBackupOption(int option) {
      return (this.backupOptions & option) != 0;
   }

   public boolean hasValidationFlag(int flag) {
      return (this.validationFlags & flag) != 0;
   }

   public boolean hasDataFlag(int flag) {
      return (this.dataFlags & flag) != 0;
   }

   public boolean hasErrorFlag(int flag) {
      return (this.errorFlags & flag) != 0;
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
