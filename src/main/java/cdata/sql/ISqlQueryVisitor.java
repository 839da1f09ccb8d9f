/*
 * Visitor over SQL query nodes, with one overload each for tables, statements, columns, condition
 * nodes and common table expressions.
 */
package cdata.sql;

import CalvoRio.EvaluationException;

public interface ISqlQueryVisitor {

  void visit(SqlTable t) throws EvaluationException;

  void visit(SqlStatement s) throws EvaluationException;

  void visit(SqlColumn c) throws EvaluationException;

  void visit(SqlConditionNode c) throws EvaluationException;
  void visit(SqlCommonTableExpression cte) throws EvaluationException;
}
