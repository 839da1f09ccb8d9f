/*
 * Parses the "TO principal[, principal...] [WITH name value ...]" tail of a privilege statement
 * after the base clause has read its own part. It stores the principals and the option pairs it
 * finds.
 */
package CalvoRio;

import cdata.sql.SqlCollection;
import cdata.sql.SqlTokenizer;

final class ToWithClause extends PrivilegeClause
{
  private SqlCollection<WithOption> withOptions = new SqlCollection<WithOption>();

  public ToWithClause()
  {
  }

  public ToWithClause(SqlTokenizer parser) throws Exception
  {
    super(parser);
    parser.EnsureNextToken("TO");
    NameSpecParser nSpec = new NameSpecParser(parser);
    // "TO user1, role2" adds both names, stopping once the lookahead is no longer a comma.
    while (true)
    {
      nSpec.parse();
      this.principals.add(nSpec.getName());
      if (!parser.LookaheadToken2().equals(",")) {
        break;
      }
      parser.NextToken();
    }

    if (!parser.LookaheadToken2().equals("WITH")) {
      return;
    }
    parser.NextToken();
    // Each option takes two tokens, name then value, repeating until no tokens remain, so WITH
    // GRANT OPTION gives one pair (GRANT, OPTION). The do-while always reads at least one pair
    // after WITH.
    do
    {
      WithOption opt = new WithOption();
      opt.name = parser.NextToken().Value;
      opt.value = parser.NextToken().Value;
      this.withOptions.add(opt);
    }
    while (!parser.LookaheadToken2().IsEmpty());
  }

  @Override
  public Object clone()
  {
    ToWithClause newclause = new ToWithClause();
    // The copy shares this clause's principals collection and option list.
    newclause.principals = this.principals;
    newclause.withOptions = this.withOptions;
    newclause.objectType = this.objectType;
    newclause.privilege = this.privilege;
    newclause.objectName = this.objectName;
    return newclause;
  }

  public SqlCollection<WithOption> getWithOptions()
  {
    return this.withOptions;
  }
}
