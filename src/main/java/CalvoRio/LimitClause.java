/*
 * Parses a statement made of a variable reference followed by a LIMIT clause, and keeps the
 * variable's optional scope, its name, the offset and the row count. The first token is read as
 * @@name or @name, optionally as scope.name with the scope upper-cased. Any token not starting
 * with @ leaves the variable unset, and the constructor throws a syntax error. Failures while
 * parsing the LIMIT part are rethrown wrapped as the same syntax error.
 */
package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.ISqlQueryVisitor;
import cdata.sql.SqlStatement;
import cdata.sql.SqlToken;
import cdata.sql.SqlTokenizer;

final class LimitClause extends SqlStatement
{
  private String scope;
  private String variable;
  private int offset = 0;
  private int limit = 0;

  public LimitClause(SqlTokenizer tokenized, Dialect dialect) throws Exception
  {
    super(dialect);

    SqlToken firstToken = tokenized.NextToken();
    String varName = firstToken.Value;

    // @@scope.var gives scope SCOPE and variable var; @@var gives only a variable.
    if (varName.startsWith("@@") && varName.length() > 2)
    {
      String[] nameParts = StringUtil.splitByString(varName.substring(2), ".");
      if (nameParts.length == 2)
      {
        this.scope = nameParts[0].toUpperCase();
        this.variable = nameParts[1];
      }
      else
        this.variable = nameParts[0];
    }
    else if (varName.startsWith("@") && varName.length() > 1)
    {
      String name = varName.substring(1);

      String[] nameParts = StringUtil.splitByString(name, ".");
      if (nameParts.length == 2)
      {
        this.scope = nameParts[0].toUpperCase();
        this.variable = nameParts[1];
      }
      else if (nameParts.length > 0)
        this.variable = nameParts[0];
      else
        this.variable = name;
    }

    try
    {
      parseLimit(tokenized);
    }
    catch (Exception ex)
    {
      throw SqlExceptions.wrap(ex, ErrorInfo.builder("Syntax error.").withCode(393217).buildDefaults());
    }

    // Checked after parsing, so a missing @ still reports a syntax error even when LIMIT parsed.
    if (this.variable == null)
    {
      // variable not defined
      throw SqlExceptions.create(ErrorInfo.builder("Syntax error.").withCode(393217).buildDefaults());
    }
  }

  /**
   * Used only by clone, which fills every field through copyFrom.
   */
  private LimitClause()
  {
    super(null);
  }

  public String getScope()
  {
    return scope;
  }

  public String getVariable()
  {
    return variable;
  }

  public int getOffset()
  {
    return offset;
  }

  public int getLimit()
  {
    return limit;
  }

  /**
   * There is nothing inside this statement to visit.
   */
  @Override
  public void accept(ISqlQueryVisitor visitor) throws Exception
  {
  }

  @Override
  public Object clone()
  {
    LimitClause clone = new LimitClause();
    clone.copyFrom(this);
    return clone;
  }

  @Override
  protected void copyFrom(SqlStatement other)
  {
    super.copyFrom(other);
    LimitClause fromOther = (LimitClause)other;

    this.scope = fromOther.scope;
    this.variable = fromOther.variable;
    this.offset = fromOther.offset;
    this.limit = fromOther.limit;
  }

  private void parseLimit(SqlTokenizer tokenized) throws Exception
  {
    // Without LIMIT, offset and limit keep their default of 0.
    if (tokenized.LastToken().equals("LIMIT"))
    {
      int limitOffset;
      int limitAmount;

      SqlToken nextToken;
      // A non-numeric value throws NumberFormatException, which the constructor turns into the
      // syntax error.
      int value1 = Integer.parseInt(tokenized.NextToken().Value);

      nextToken = tokenized.NextToken();

      // Examples: LIMIT 10, 5 gives offset 10 and limit 5; LIMIT 5 OFFSET 10 gives the same; LIMIT
      // 5 gives offset 0 and limit 5.
      if (nextToken.equals(","))
      {
        nextToken = tokenized.NextToken();

        // LIMIT value1, value2 : start skipping at offset value1, return value2 rows
        limitOffset = value1;
        limitAmount = Integer.parseInt(nextToken.Value);
      }
      else if (nextToken.equals("OFFSET"))
      {
        nextToken = tokenized.NextToken();

        // LIMIT value1 OFFSET value2 : start skipping at offset value2, return value1 rows
        limitOffset = Integer.parseInt(nextToken.Value);
        limitAmount = value1;
      }
      else
      {
        // value1 = number of entries to return; start at beginning
        limitOffset = 0;
        limitAmount = value1;
      }

      this.offset = limitOffset;
      this.limit = limitAmount;
    }
  }
}
