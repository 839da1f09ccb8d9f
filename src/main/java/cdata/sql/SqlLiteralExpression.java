package cdata.sql;

/**
 * A literal kept as written, such as a type name or a keyword argument of a function.
 */
public class SqlLiteralExpression extends SqlExpression {
   private final String literalValue;

   public SqlLiteralExpression(String literalValue) {
      this.literalValue = literalValue;
   }

   public String getLiteralValue() {
      return literalValue;
   }

   @Override
   protected Object[] parts() {
      return new Object[] {literalValue};
   }

   @Override
   public Object clone() {
      return new SqlLiteralExpression(literalValue);
   }
}
