package cdata.sql;

import java.sql.Types;

/**
 * The type a column or expression yields: its java.sql.Types code, size, precision and scale.
 */
public class ResultDataType {
   public static final ResultDataType BOOLEAN = new ResultDataType(Types.BOOLEAN, 1, 0, 0);

   public int DataType;
   public int ColumnSize;
   public int Precision;
   public int Scale;

   public ResultDataType(int dataType, int columnSize, int precision, int scale) {
      this.DataType = dataType;
      this.ColumnSize = columnSize;
      this.Precision = precision;
      this.Scale = scale;
   }
}
