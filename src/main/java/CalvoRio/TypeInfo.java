package CalvoRio;

/**
 * One data type a database offers for DDL: its name and code, the largest size or precision
 * (columnSize), how a definition is written (createFormat with {0} and {1} for createParams), and
 * the scale limits as text. aliases are further names that findDataType matches first.
 */
public class TypeInfo {
   public String typeName;
   public int dataType;
   public int columnSize;
   public String createFormat;
   public String createParams;
   public String localTypeName;
   public boolean fixedSize;
   public boolean fixedPrecision;
   public String maximumScale;
   public String minimumScale;
   public String defaultMaximumScale;
   public String defaultMinimumScale;
   public String[] aliases;
}
