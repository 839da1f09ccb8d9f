/*
 * Turns a SQL expression into a value, throwing when evaluation fails.
 */
package cdata.sql;

import CalvoRio.EvaluationException;

public interface ISqlExprEvaluator {

  SqlValue evaluate(SqlExpression expression) throws EvaluationException;

}
