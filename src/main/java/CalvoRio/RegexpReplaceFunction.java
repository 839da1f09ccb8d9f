/*
 * Implements a REGEXP_REPLACE SQL function. It takes a text and a Java regular expression, plus
 * optional replacement, 1-based start position, occurrence and match-type letters, and returns the
 * text with matches replaced. Text before the start position is copied unchanged. A Matcher then
 * walks the rest, replacing every match when occurrence is 0, or only the nth match otherwise. The
 * replacement is first rewritten into Matcher syntax by toReplacementString, and the match letters
 * become Pattern flags through parseMatchFlags.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpReplaceFunction extends FunctionBase
{
  public RegexpReplaceFunction()
  {
    super("REGEXP_REPLACE", Types.VARCHAR, 2, 6);
  }

  @Override
  public Object evaluate(FunctionEvaluationContext context, Object[] args)
    throws Exception
  {
    validateArguments(args);

    Object expressionToSearchObj = args[0];
    Object searchPatternObj = args[1];

    String expressionToSearch = TextUtil.normalize(converter.getValueAsString(expressionToSearchObj, null));
    String searchPattern = converter.getValueAsString(searchPatternObj, null);

    // A null or empty text or pattern makes the result null before any optional argument is read
    // or validated.
    if (TextUtil.isNullOrEmpty(expressionToSearch) || TextUtil.isNullOrEmpty(searchPattern)) {
      return null;
    }

    String replacement = "";
    int startPosition = 1;
    int occurrence = 0;
    int matchType = 0;

    int cArgs = args.length;

    // Optional arguments passed as SQL null keep their defaults: an empty replacement, position 1,
    // occurrence 0 (meaning all) and no flags.
    if ((cArgs > 2) && (!(isNull(args[2]))))
      replacement = toReplacementString(converter.getValueAsString(args[2], ""));
    if ((cArgs > 3) && (!(isNull(args[3]))))
      startPosition = converter.getValueAsInt(args[3], 1);
    if ((cArgs > 4) && (!(isNull(args[4]))))
      occurrence = converter.getValueAsInt(args[4], 0);
    if ((cArgs > 5) && (!(isNull(args[5]))))
      matchType = parseMatchFlags(converter.getValueAsString(args[5], "c"));

    StringBuffer result = new StringBuffer();
    // The position may be one past the end: 4 on "abc" searches an empty remainder, while 0 or 5
    // throws.
    if ((startPosition < 1) || (startPosition - 1 > expressionToSearch.length()))
    {
      throw FunctionExceptions.create("Function", 
        FunctionExceptions.text("Position is out of range for the expression."), new Object[0]);
    }

    // The skipped prefix goes into result first, so appendReplacement and appendTail add after it.
    // For example, start 3 on "abcabc" keeps "ab" and searches "cabc".
    if (startPosition > 1) {
      result.append(expressionToSearch, 0, startPosition - 1);
      expressionToSearch = expressionToSearch.substring(startPosition - 1);
    }
    Pattern pattern = Pattern.compile(
      searchPattern, 
      matchType);
    Matcher matcher = pattern.matcher(expressionToSearch);

    int occurranceCounter = 0;
    while (matcher.find()) {
      occurranceCounter++;
      // With occurrence 2, pattern "X" and replacement "-", the text "aXbXc" becomes "aXb-c". The
      // first match is written back as itself and the second is replaced; the loop then stops and
      // appendTail adds "c".
      if ((occurrence == 0) || (occurranceCounter == occurrence)) {
        matcher.appendReplacement(result, replacement);
        if (occurrence > 0)
          break;
      }
      else {
        // quoteReplacement keeps any $ or backslash in the matched text literal when that text is
        // written back unchanged.
        matcher.appendReplacement(result, Matcher.quoteReplacement(matcher.group()));
      }

    }

    matcher.appendTail(result);

    return result.toString();
  }

  /**
   * Converts replacement text to java.util.regex form. A backslash followed by a digit becomes a
   * group reference, and \r, \n and \t become the control characters. A doubled backslash, or a
   * backslash before any other character, becomes a literal backslash, and a bare $ is escaped.
   * Characters with codes 1 to 9 also become group references, so code 3 becomes "$3". For
   * example, \1-$ becomes $1-\$.
   */
  private String toReplacementString(String expression) {
    if (TextUtil.isNullOrEmpty(expression))
    {
      return expression;
    }

    StringBuilder newExpression = new StringBuilder();
    char[] expressionCharArray = expression.toCharArray();
    int length = expressionCharArray.length;
    for (int i = 0; i < length; i++) {
      char currentChar = expressionCharArray[i];
      if ((currentChar >= '\001') && (currentChar <= '\t'))
      {
        newExpression.append('$').append((char)(currentChar + '0'));
      }
      else if ((currentChar == '\\') && (i + 1 < length)) {
        char nextChar = expressionCharArray[(i + 1)];
        switch (nextChar) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
          i++;
          newExpression.append('$').append(nextChar);
          break;
        case 'r':
          i++;
          newExpression.append('\r');
          break;
        case 'n':
          i++;
          newExpression.append('\n');
          break;
        case 't':
          i++;
          newExpression.append('\t');
          break;
        case '\\':
          i++;
          newExpression.append("\\\\");
          break;
        default:
          i++;
          newExpression.append("\\\\").append(nextChar);
        }
      }
      else if (currentChar == '\\')
      {
        newExpression.append("\\\\");
      }
      else if (currentChar == '$')
      {
        newExpression.append("\\$");
      }
      else {
        newExpression.append(currentChar);
      }
    }
    return newExpression.toString();
  }

  /**
   * Each letter ORs in a java.util.regex.Pattern flag: i adds CASE_INSENSITIVE (2), m adds
   * MULTILINE (8), n adds DOTALL (32) and x adds COMMENTS (4). The letter c adds nothing, so "ci"
   * yields 2. Any other letter throws, and a null string yields no flags.
   */
  private int parseMatchFlags(String matchType) throws CacheMissException
  {
    if (matchType == null) {
      return 0;
    }
    int matchFlags = 0;
    for (int i = 0; i < matchType.length(); i++) {
      char currentChar = matchType.charAt(i);
      switch (currentChar) {
      case 'c':
        break;

      case 'i':
        matchFlags |= 2;
        break;

      case 'm':
        matchFlags |= 8;
        break;

      case 'n':
        matchFlags |= 32;
        break;

      case 'x':
        matchFlags |= 4;
        break;

      default:
        throw FunctionExceptions.create("Function", 
          FunctionExceptions.format("Invalid match type character: '{0}'. Valid characters are 'c', 'i', 'm', 'n', 'x'.", new Object[] { 
          "" + currentChar }), new Object[0]);
      }
    }

    return matchFlags;
  }
}
