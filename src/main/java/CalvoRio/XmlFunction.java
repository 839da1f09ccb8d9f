/*
 * XML_EXTRACT(xml, xpath[, separator]): the texts of the nodes the XPath selects, separated by a
 * comma or the separator given, the SQL function form of the XML_EXTRACT formatter
 * (FlattenXmlFunction), through the same XmlFlattener.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;

public class XmlFunction extends FunctionBase {
   private static final XmlFlattener flattener = new XmlFlattener();

   public XmlFunction() {
      super("XML_EXTRACT", Types.VARCHAR, 2, 3);
   }

   /**
    * A NULL document or XPath gives NULL; a NULL separator is the comma.
    */
   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      if (isNull(args[0]) || isNull(args[1])) {
         return null;
      }
      String[] params = new String[args.length - 1];
      for (int i = 1; i < args.length; i++) {
         params[i - 1] = converter.getValueAsString(args[i], null);
      }
      return flattener.flatten(converter.getValueAsString(args[0], null), params);
   }
}
