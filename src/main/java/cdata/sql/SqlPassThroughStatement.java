package cdata.sql;

/**
 * A statement kept as its text, to be sent to the source as it is.
 */
public class SqlPassThroughStatement extends SqlStatement {
   private String text;

   public SqlPassThroughStatement(String text, Dialect dialect) {
      super(dialect);
      this.text = text;
   }

   public String getText() {
      return text;
   }

   @Override
   public Object clone() {
      SqlPassThroughStatement copy = new SqlPassThroughStatement(text, null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), text);
   }
}
