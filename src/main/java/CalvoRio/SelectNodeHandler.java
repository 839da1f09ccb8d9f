/*
 * A query visitor that hands one shared walker to every node and entry it visits. visitObject has
 * to come first: it creates a new PlanWalker for the given context and clears its flag. Until then
 * the walker is null, and the other visit methods and getResult would return or use null.
 * getResult returns that same walker.
 */
package CalvoRio;

public class SelectNodeHandler extends QueryNodeHandler
{
  private QueryWalker walker;

  SelectNodeHandler(QueryContext context)
  {
    super(context);
  }

  protected void reset(QueryContext c) {
    // Each call replaces the previous walker, so walkers bound earlier are no longer the one
    // returned.
    walker = new PlanWalker(c);
    setFlag(false);
  }

  public QueryWalker getWalker() {
    return walker;
  }

  private void setFlag(boolean value) {
    getWalker().setFlag(value);
  }

  protected QueryWalker visitNode(ResultVisitor<QueryContext> nodeContext, QueryContext ctx)
    throws Exception
  {
    // Only ContextVisitor nodes are bound to the walker. Other node types just receive it as the
    // return value.
    if ((nodeContext instanceof ContextVisitor))
      ((ContextVisitor)nodeContext).bindWalker(getWalker());
    return getWalker();
  }

  protected QueryWalker visitEntry(ContextVisitor<QueryContext> entryCtx, QueryContext ctx) throws Exception
  {
    entryCtx.setWalker(getWalker());
    return getWalker();
  }

  @Override
  protected void visitObject(Object context) {
    reset((QueryContext)context);
  }

  @Override
  protected Object visitWith(ContextVisitor pred, Object ctx) throws Exception
  {
    return visitEntry(pred, (QueryContext)ctx);
  }

  @Override
  protected Object visitNodeObject(ResultVisitor nc, Object ctx) throws Exception
  {
    return visitNode(nc, (QueryContext)ctx);
  }

  @Override
  public Object getResult()
  {
    return getWalker();
  }
}
