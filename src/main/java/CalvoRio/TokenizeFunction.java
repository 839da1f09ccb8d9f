/*
 * TOKENIZE(text, delimiter[, index]): one token of the text split at every occurrence of the
 * delimiter, with the rules of the split formatter (SplitTokenFunction): the index counts from 1
 * (1 by default), a negative index counts from the end, and an empty delimiter is a space.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;

public class TokenizeFunction extends FunctionBase {

   public TokenizeFunction() {
      super("TOKENIZE", Types.VARCHAR, 2, 3);
   }

   /**
    * A NULL argument, index 0 or an index beyond the tokens gives NULL, so
    * TOKENIZE('a,b,c', ',', -1) is 'c' and TOKENIZE('a,b,c', ',', 4) is NULL.
    */
   @Override
   public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
      checkArguments(args);
      for (Object arg : args) {
         if (isNull(arg)) {
            return null;
         }
      }
      String text = converter.getValueAsString(args[0], "");
      String delimiter = converter.getValueAsString(args[1], "");
      int index = args.length > 2 ? converter.getValueAsInt(args[2], 0) : 1;
      String[] tokens = StringUtil2.split(text, false, delimiter.isEmpty() ? " " : delimiter);
      if (index >= 1 && index <= tokens.length) {
         return tokens[index - 1];
      }
      if (index < 0 && tokens.length + index >= 0) {
         return tokens[tokens.length + index];
      }
      return null;
   }
}
