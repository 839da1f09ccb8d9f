/*
 * QueryModifier subclass that passes its three constructor arguments straight through.
 */
package CalvoRio;

class RowSetWrapper extends QueryModifier {

  public RowSetWrapper(AbstractRealDbAccess rddi, boolean locally, boolean forInsert) {
    super(rddi, locally, forInsert);
  }
}
