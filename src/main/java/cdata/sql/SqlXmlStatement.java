/*
 * Keeps the update-gram text as given, not parsed, next to the base statement state. Both clone
 * and parts carry that text, so copies keep it and comparisons include it.
 */
package cdata.sql;

/**
 * An XML update-gram given as the statement.
 */
public class SqlXmlStatement extends SqlStatement {
   private String xmlString;

   public SqlXmlStatement(String xmlString, Dialect dialect) {
      super(dialect);
      this.xmlString = xmlString;
   }

   public String getXmlString() {
      return xmlString;
   }

   @Override
   public Object clone() {
      // A null dialect is passed here; copyFrom then brings over the source's base state.
      SqlXmlStatement copy = new SqlXmlStatement(xmlString, null);
      copy.copyFrom(this);
      return copy;
   }

   @Override
   protected Object[] parts() {
      return join(super.parts(), xmlString);
   }
}
