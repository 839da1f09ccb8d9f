package cdata.sql;

/**
 * The metadata bound to a select-list column: its ColumnInfo, the name it had at the source and
 * an extension type.
 */
public class SqlColumnMeta {
   public String OriginalName;
   public String ExtensionType;
   private ColumnInfo info;

   public SqlColumnMeta(ColumnInfo info) {
      this.info = info;
   }

   public ColumnInfo getInfo() {
      return info;
   }

   public void setInfo(ColumnInfo info) {
      this.info = info;
   }
}
