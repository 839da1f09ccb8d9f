package CalvoRio;

class RowSetWrapper extends QueryModifier {

  public RowSetWrapper(RealDbDataAccess rddi, boolean locally, boolean forInsert) {
    super(rddi, locally, forInsert);
  }
}
