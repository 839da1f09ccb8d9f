package cdata.sql;

/**
 * The operator of a SqlOperationExpression, with its SQL text.
 */
public enum SqlOperationType {
   PLUS("+"),
   MINUS("-"),
   MULTIPLY("*"),
   DIVIDE("/"),
   MODULO("%"),
   CONCAT("||");

   private final String text;

   SqlOperationType(String text) {
      this.text = text;
   }

   public String getText() {
      return text;
   }
}
