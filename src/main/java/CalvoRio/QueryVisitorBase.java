/*
 * Supplies empty visit callbacks for the five node kinds an ISqlQueryVisitor receives, each
 * declared with EvaluationException so that an override may throw it.
 */
package CalvoRio;

import cdata.sql.ISqlQueryVisitor;
import cdata.sql.SqlColumn;
import cdata.sql.SqlCommonTableExpression;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;

/**
 * A visitor that passes every node by; subclasses override the callbacks they need.
 */
abstract class QueryVisitorBase implements ISqlQueryVisitor {

   /**
    * Empty here, so a subclass overriding only the other callbacks leaves tables unexamined.
    */
   public void visit(SqlTable table) throws EvaluationException {
   }

   public void visit(SqlStatement statement) throws EvaluationException {
   }

   public void visit(SqlColumn column) throws EvaluationException {
   }

   public void visit(SqlConditionNode condition) throws EvaluationException {
   }

   public void visit(SqlCommonTableExpression cte) throws EvaluationException {
   }
}
