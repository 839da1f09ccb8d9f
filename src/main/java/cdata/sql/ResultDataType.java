package cdata.sql;

import java.sql.Types;

/**
 * The type an expression yields: its java.sql.Types code with the size, precision and scale of
 * its values.
 */
public class ResultDataType {
   public static final ResultDataType BOOLEAN = new ResultDataType(Types.BOOLEAN, 1, 1, 0);

   public final int DataType;
   public final int ColumnSize;
   public final int Precision;
   public final int Scale;

   public ResultDataType(int dataType, int columnSize, int precision, int scale) {
      this.DataType = dataType;
      this.ColumnSize = columnSize;
      this.Precision = precision;
      this.Scale = scale;
   }
}
