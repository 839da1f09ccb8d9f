package CalvoRio;

import cdata.sql.ISqlQueryVisitor;

/**
 * A visitor of every statement, table, column, condition and common table expression of a
 * statement tree, as StatementWalker passes them.
 */
public interface StatementVisitor extends ISqlQueryVisitor {
}
