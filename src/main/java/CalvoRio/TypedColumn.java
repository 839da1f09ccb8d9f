package CalvoRio;

import cdata.sql.ColumnInfo;

/**
 * A column reported to SQL with a fixed java.sql.Types code, described by a column spec
 * (DEFAULT_SPEC, an unnamed column, when the caller has none).
 */
class TypedColumn {
   static final ColumnInfo DEFAULT_SPEC = new ColumnInfo("", "");

   private final ColumnInfo spec;
   private final int sqlType;

   TypedColumn(ColumnInfo spec, int sqlType) {
      this.spec = spec;
      this.sqlType = sqlType;
   }

   public int getSqlType() {
      return sqlType;
   }
}
