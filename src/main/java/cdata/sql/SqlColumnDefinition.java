package cdata.sql;

/**
 * A column of CREATE TABLE, ALTER TABLE or an APPLY column list: name, type, size, scale and
 * options, all as written.
 */
public class SqlColumnDefinition extends SqlNode {
   public String ColumnName;
   public String DataType;
   public String ColumnSize;
   public String Scale;
   public String AutoIncrement;
   public String DefaultValue;
   public boolean IsNullable = true;
   public boolean IsKey;

   public SqlColumnDefinition() {
   }

   @Override
   protected Object[] parts() {
      return new Object[] {ColumnName, DataType, ColumnSize, Scale, AutoIncrement, DefaultValue, IsNullable, IsKey};
   }

   @Override
   public Object clone() {
      SqlColumnDefinition copy = new SqlColumnDefinition();
      copy.ColumnName = ColumnName;
      copy.DataType = DataType;
      copy.ColumnSize = ColumnSize;
      copy.Scale = Scale;
      copy.AutoIncrement = AutoIncrement;
      copy.DefaultValue = DefaultValue;
      copy.IsNullable = IsNullable;
      copy.IsKey = IsKey;
      return copy;
   }
}
