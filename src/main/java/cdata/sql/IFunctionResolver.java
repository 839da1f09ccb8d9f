package cdata.sql;

/**
 * Finds the IFunction for a function name or a formula column. mode 1 asks for a client-side
 * function, mode 2 for a server-side one and mode 0 for either; resolveOption is one of the
 * SourceResolvesFunctions values, null for the resolver's default.
 */
public interface IFunctionResolver {
   IFunction lookup(String functionName, int mode, String resolveOption);

   IFunction resolveFunction(SqlFormulaColumn column, boolean clientSideExpected) throws Exception;

   boolean isServerSideFunction(SqlTable table, SqlFormulaColumn column, boolean clientSideExpected);

   void register(IFunction function) throws Exception;
}
