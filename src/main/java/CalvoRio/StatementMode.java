package CalvoRio;

import cdata.sql.IDataStatement;

/**
 * The PagingMode option: which page reader a statement's rows are read with, as bits.
 */
public class StatementMode {
   public static final int NONE = 0;
   public static final int SEQUENTIAL = 1;
   public static final int PREFETCH = 2;
   public static final int CLIENT_PAGING = 4;
   public static final int NO_CACHE = 8;
   public static final StatementMode NONE_MODE = new StatementMode(NONE);

   private final int mode;

   public StatementMode(int mode) {
      this.mode = mode;
   }

   public int resolveMode(PropertySource connection, IDataStatement statement) {
      return this.mode;
   }
}
