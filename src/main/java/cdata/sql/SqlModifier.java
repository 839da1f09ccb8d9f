/*
 * Walks a parsed SQL statement tree so that subclasses can rewrite parts of it. processStatement
 * dispatches on the statement kind and visits each clause in a fixed order. modifyObject routes
 * every collection entry to the matching modifyX hook. A child signals a change by returning a
 * different reference, or null to remove itself, and its parent is rebuilt only then; statements
 * are instead updated in place through setters and report a change as a boolean. currentStatement
 * and clauseType tell a hook where it is, and the cloneable list tracks the chain of nodes being
 * visited.
 */
package cdata.sql;

import core.Messages;

import java.util.ArrayList;
import java.util.Stack;

public abstract class SqlModifier {
	/**
	 * Statement whose clauses are being visited; processStatement sets it and restores it from
	 * statusStack on return, so a nested subquery does not leave it pointing at itself.
	 */
	public SqlStatement currentStatement;
	/**
	 * Clause being visited; each clause step sets it before visiting, and processStatement
	 * restores the caller's value, so after a subquery inside WHERE the outer walk still sees
	 * CRITERIA.
	 */
	public CLAUSE_TYPE clauseType;
	public Stack<SqlModifierStatus> statusStack;

	/**
	 * Nodes entered but not yet left, innermost last; every push is paired with a pop in a finally
	 * block, so the list stays balanced even when a hook throws.
	 */
	protected ArrayList<ISqlCloneable> cloneableStack;

	public SqlModifier() {
		this.clauseType = CLAUSE_TYPE.NONE;
		this.statusStack = new Stack<SqlModifierStatus>();
		this.cloneableStack = new ArrayList<ISqlCloneable>();
	}

	/**
	 * Rewrites the parser's statement and returns true if any clause was replaced or changed in
	 * place.
	 */
	public boolean modify(SqlParser parser) throws Exception {
		return this.processStatement(parser.getStatement());
	}

	/**
	 * Subclass hook; the base returns the same instance, which modifyCollection reads as
	 * unchanged.
	 */
	public SqlColumnDefinition modifyColumnDefinition(SqlColumnDefinition columnDefinition) throws Exception {
		return columnDefinition;
	}

	/**
	 * In the base class the CTE itself is never replaced: its query is rewritten in place by
	 * processStatement and the same CTE is returned, so a WITH list does not count as modified
	 * through this path.
	 */
	protected SqlCommonTableExpression modifyCommonTableExpression(SqlCommonTableExpression cte) throws Exception {
		SqlQueryStatement query = cte.getQuery();
		this.pushCloneable(cte);

		try {
			this.processStatement(query);
		} finally {
			this.popCloneable();
		}

		return cte;
	}

	/**
	 * Each branch rebuilds the column only when a child expression comes back as a different
	 * reference and otherwise returns the original; the column is pushed first so hooks on its
	 * children can peek at it.
	 */
	protected SqlColumn modifyColumn(SqlColumn column) throws Exception {
		this.pushCloneable(column);

		try {
			SqlExpression expression;
			if (column instanceof SqlFormulaColumn) {
				SqlFormulaColumn formulaColumn = (SqlFormulaColumn)column;
				SqlCollection parameters = formulaColumn.getParameters();
				SqlCollection newParameters = new SqlCollection();
				boolean modified = false;

				for (SqlExpression parameter : (SqlCollection<SqlExpression>) parameters) {
					SqlExpression newParameter = this.modifyExpression(parameter);
					if (newParameter != parameter) {
						modified = true;
					}

					newParameters.add(newParameter);
				}

				// A formula is rebuilt with the whole new parameter list if any one parameter
				// changed; for example f(a, b) with b rewritten to c gives a new f(a, c) with the
				// same name, alias and OVER clause, and the analytic subtype also keeps its null
				// policy.
				if (modified) {
					if (column instanceof SqlAnalyticFormulaColumn) {
						SqlAnalyticFormulaColumn afc = (SqlAnalyticFormulaColumn)column;
						expression = new SqlAnalyticFormulaColumn(afc.getColumnName(), afc.getAlias(), newParameters, afc.hasAlias(), afc.getOverClause(), afc.getNullPolicy());
						return (SqlColumn)expression;
					} else {
						return new SqlFormulaColumn(formulaColumn.getColumnName(), formulaColumn.getAlias(), newParameters, formulaColumn.hasAlias(), formulaColumn.getOverClause());
					}
				} else {
					return column;
				}
			} else if (column instanceof SqlDistinctFromColumn) {
				SqlDistinctFromColumn distinctFromColumn = (SqlDistinctFromColumn)column;
				SqlExpression left = this.modifyExpression(distinctFromColumn.getLeft());
				SqlExpression right = this.modifyExpression(distinctFromColumn.getRight());
				// Both sides are visited before the comparison, so a change on either side yields
				// a new column with the original name and NOT flag.
				return (SqlColumn)(left != distinctFromColumn.getLeft() || right != distinctFromColumn.getRight() ? new SqlDistinctFromColumn(distinctFromColumn.getColumnName(), left, right, distinctFromColumn.isNotDistinct()) : distinctFromColumn);
			} else {
				// A column with a value expression becomes a SqlGeneralColumn, with the original
				// column name, when that expression changes.
				if (column.getValueExpr() != null) {
					expression = column.getValueExpr();
					SqlExpression newValueExpression = this.modifyExpression(expression);
					return (expression != newValueExpression ? new SqlGeneralColumn(column.getColumnName(), newValueExpression) : column);
				} else if (column instanceof SqlOperationColumn) {
					SqlOperationColumn operationColumn = (SqlOperationColumn)column;
					SqlExpression subexpression = operationColumn.getExpr();
					SqlExpression newSubexpression = this.modifyExpression(subexpression);
					// The cast requires that a replacement subexpression of an operation column be
					// a SqlOperationExpression; the alias is kept only when the original had one.
					return (subexpression == newSubexpression ? column : (operationColumn.hasAlias() ? new SqlOperationColumn(operationColumn.getAlias(), (SqlOperationExpression)newSubexpression) : new SqlOperationColumn((SqlOperationExpression)newSubexpression)));
				} else {
					return column;
				}
			}
		} finally {
			this.popCloneable();
		}
	}

	/**
	 * Rewrites the value expressions and, when present, the column list; a change in either builds
	 * a new SqlTableValues with the same name and alias, and a null column list stays null.
	 */
	public SqlTableValues modifyTableValues(SqlTableValues tableValues) throws Exception {
		SqlCollection expresions = tableValues.getValues();
		SqlCollection newExpressions = new SqlCollection();
		boolean modified = false;
		this.pushCloneable(tableValues);

		try {
			for (SqlExpression expression : (SqlCollection<SqlExpression>) expresions) {
				SqlExpression newExpression = this.modifyExpression(expression);
				if (newExpression != expression) {
					modified = true;
				}
				newExpressions.add(newExpression);
			}

			SqlCollection newColumns = null;
			if (tableValues.getColumns() != null) {
				SqlCollection columns = tableValues.getColumns();
				newColumns = new SqlCollection();

				for (SqlExpression column : (SqlCollection<SqlExpression>) columns) {
					SqlExpression newExpression = this.modifyExpression(column);
					if (newExpression != column) {
						modified = true;
					}
					newColumns.add(newExpression);
				}
			}

			return (modified ? new SqlTableValues(tableValues.getName(), tableValues.getAlias(), newExpressions, newColumns) : tableValues);
		} finally {
			this.popCloneable();
		}
	}

	/**
	 * Null tables pass through. A nested query is rewritten in place and does not mark the table
	 * modified; only a changed nested join, join or table-value function triggers a rebuild
	 * through the builder, which copies catalog, schema, name, alias, query, cross apply and pivot
	 * from the original.
	 */
	protected SqlTable a(SqlTable table) throws Exception {
		if (table == null) {
			return null;
		} else {
			boolean modified = false;
			this.pushCloneable(table);

			SqlTable result;
			try {
				if (table.isNestedQueryTable()) {
					this.processStatement(table.getQuery());
				}

				SqlTable newTable;
				SqlJoin join;
				SqlJoin newJoin;
				SqlTableValues tableValues;
				SqlTableValues newTableValues;
				if (table.isNestedJoinTable()) {
					newTable = table.getNestedJoin();
					newTable = this.modifyTable(newTable);
					if (newTable != table.getNestedJoin()) {
						modified = true;
					}
				} else {
					newTable = table.getNestedJoin();
				}

				if (table.hasJoin()) {
					join = table.getJoin();
					newJoin = this.modifyJoin(join);
					if (newJoin != table.getJoin()) {
						modified = true;
					}
				} else {
					newJoin = table.getJoin();
				}

				if (table.getTableValueFunction() != null) {
					tableValues = table.getTableValueFunction();
					newTableValues = this.modifyTableValues(tableValues);
					if (newTableValues != table.getTableValueFunction()) {
						modified = true;
					}
				} else {
					newTableValues = table.getTableValueFunction();
				}

				result = modified ? SqlTable.createBuilder(table.getCatalog(), table.getSchema(), table.getName()).setAlias(table.getAlias()).setJoin(newJoin).setNestedJoin(newTable).setQuery(table.getQuery()).setTableValueFunction(newTableValues).setCrossApply(table.getCrossApply()).setPivot(table.getPivot()).build() : table;
			} finally {
				this.popCloneable();
			}

			return result;
		}
	}

	/**
	 * The condition is visited before the table; the join is rebuilt with its type and its EACH
	 * and OUTER flags only if either came back as a different reference, and a condition removed
	 * to null goes into the new join as null.
	 */
	protected SqlJoin a(SqlJoin join) throws Exception {
		SqlConditionNode condition = join.getCondition();
		SqlTable table = join.getTable();
		this.pushCloneable(join);

		try {
			SqlConditionNode newCondition = this.modifyCondition(condition);
			SqlTable newTable = this.modifyTable(table);
			return (condition == newCondition && table == newTable ? join : new SqlJoin(join.getJoinType(), newTable, newCondition, join.isEach(), join.hasOuter()));
		} finally {
			this.popCloneable();
		}
	}

	/**
	 * Columns and conditions go to their own hooks, which push themselves, so this method pushes
	 * only for the other expression kinds. Operation expressions, lists and intervals are rebuilt
	 * when a child changes; a subquery is rewritten in place and the same expression is returned.
	 * Any other kind, null included, comes back unchanged.
	 */
	protected SqlExpression a(SqlExpression expression) throws Exception {
		if (expression instanceof SqlColumn) {
			return this.modifyColumn((SqlColumn)expression);
		} else if (expression instanceof SqlConditionNode) {
			return this.modifyCondition((SqlConditionNode)expression);
		} else {
			this.pushCloneable(expression);

			try {
				SqlExpression newRightExpression;
				if (expression instanceof SqlOperationExpression) {
					SqlOperationExpression operationExpression = (SqlOperationExpression)expression;
					SqlExpression newLeftExpression = this.modifyExpression(operationExpression.getLeft());
					newRightExpression = this.modifyExpression(operationExpression.getRight());
					if (newLeftExpression != operationExpression.getLeft() || newRightExpression != operationExpression.getRight()) {
						return new SqlOperationExpression(operationExpression.getOperator(), newLeftExpression, newRightExpression);
					}
				} else if (expression instanceof SqlExpressionList) {
					SqlExpressionList expressionList = (SqlExpressionList)expression;
					// Every element is visited and stored at its own index, so a list (x, y) with
					// y rewritten to z becomes a new list (x, z), and a null result stays in its
					// slot.
					SqlExpression[] newExpressionList = new SqlExpression[expressionList.getExprList().length];
					SqlExpression expr = null;
					boolean modified = false;

					for(int i = 0; i < expressionList.getExprList().length; ++i) {
						SqlExpression element = expressionList.getExprList()[i];
						expr = this.modifyExpression(element);
						if (expr != element) {
							modified = true;
						}

						newExpressionList[i] = expr;
					}

					if (modified) {
						return new SqlExpressionList(newExpressionList);
					}
				} else if (expression instanceof SqlIntervalExpression) {
					SqlIntervalExpression intervalExpression = (SqlIntervalExpression)expression;
					newRightExpression = intervalExpression.getIvValue();
					SqlExpression newExpression = this.modifyExpression(newRightExpression);
					if (newRightExpression != newExpression) {
						return new SqlIntervalExpression(intervalExpression.getSign(), newExpression, intervalExpression.getStartField(), intervalExpression.getEndField());
					}
				} else if (expression instanceof SqlSubQueryExpression) {
					this.processStatement(((SqlSubQueryExpression)expression).getQuery());
				}

				return expression;
			} finally {
				this.popCloneable();
			}
		}
	}

	/**
	 * A null spec is returned before anything is pushed; otherwise only the sort expression is
	 * visited, and the direction and NULLS settings are copied into any rebuilt spec.
	 */
	public SqlOrderSpec modifyOrderSpec(SqlOrderSpec orderSpec) throws Exception {
		if (null == orderSpec) {
			return orderSpec;
		}
		SqlExpression expression = orderSpec.getExpr();
		this.pushCloneable(orderSpec);

		try {
			SqlExpression newExpression = this.modifyExpression(expression);
			return (expression == newExpression ? orderSpec : new SqlOrderSpec(newExpression, orderSpec.getOrder(), orderSpec.isNullsFirst(), orderSpec.hasNulls()));
		} finally {
			this.popCloneable();
		}
	}

	/**
	 * A null result means the condition was removed, and callers collapse or clear around it; a
	 * result identical to the input means nothing changed.
	 */
	protected SqlConditionNode a(SqlConditionNode condition) throws Exception {
		this.pushCloneable(condition);

		try {
			SqlConditionNode newCondition;
			SqlExpression newLeftExpression;
			SqlExpression newRightExpression;
			if (condition instanceof SqlCondition) {
				SqlCondition c = (SqlCondition)condition;
				newLeftExpression = this.modifyExpression(c.getLeft());
				newRightExpression = this.modifyExpression(c.getRight());
				// When one side of a logical condition is removed, the other side replaces the
				// whole node if it is still a condition, and otherwise both go; for example (p AND
				// q) with p removed returns q alone.
				if (newLeftExpression == null) {
					if (newRightExpression instanceof SqlConditionNode) {
						return (SqlConditionNode)newRightExpression;
					}

					return null;
				}

				if (newRightExpression == null) {
					if (newLeftExpression instanceof SqlConditionNode) {
						return (SqlConditionNode)newLeftExpression;
					}

					return null;
				}

				if (newLeftExpression != c.getLeft() || newRightExpression != c.getRight()) {
					newCondition = new SqlCondition(newLeftExpression, c.getLogicOp(), newRightExpression);
					return newCondition;
				}
			} else if (condition instanceof SqlConditionNot) {
				// Removing the operand of NOT removes the NOT as well.
				SqlConditionNot n = (SqlConditionNot)condition;
				newLeftExpression = this.modifyExpression(n.getCondition());
				if (newLeftExpression == null) {
					return null;
				}

				if (newLeftExpression != n.getCondition()) {
					newCondition = new SqlConditionNot(newLeftExpression);
					return newCondition;
				}
			} else {
				boolean modified;
				// The left side of IN (SELECT ...) must survive. The subquery is rewritten in
				// place, so any change rebuilds the node around the same query object.
				if (condition instanceof SqlConditionInSelect) {
					SqlConditionInSelect sqlConditionInSelect = (SqlConditionInSelect)condition;
					newRightExpression = this.modifyExpression(sqlConditionInSelect.getLeft());
					if (newRightExpression == null) {
						throw new Exception(Messages.localize("Deleting the left or right expression of SqlCondition is not supported."));
					}

					modified = this.processStatement(sqlConditionInSelect.getRightQuery());
					if (modified || newRightExpression != sqlConditionInSelect.getLeft()) {
						return new SqlConditionInSelect(newRightExpression, sqlConditionInSelect.getRightQuery(), sqlConditionInSelect.isAll(), sqlConditionInSelect.getOperator());
					}
				} else {
					if (condition instanceof SqlConditionExists) {
						// The EXISTS node is replaced by a new one around the same subquery when
						// that subquery reported a change.
						return (this.processStatement(((SqlConditionExists)condition).getSubQuery()) ? new SqlConditionExists(((SqlConditionExists)condition).getSubQuery()) : condition);
					}

					if (condition instanceof SqlCriteria) {
						SqlCriteria c = (SqlCriteria)condition;
						// FALSE criteria are kept without visiting them. TRUE criteria are dropped
						// by returning null, so an enclosing logical condition collapses to its
						// other side and modifyCriteria clears a WHERE that held only TRUE.
						if (c.getOperator() == ComparisonType.FALSE) {
							return condition;
						}

						if (c.getOperator() == ComparisonType.TRUE) {
							return null;
						}

						newLeftExpression = this.modifyExpression(c.getLeft());
						SqlExpression newEscape;
						// A criterion without a right side keeps a null right side and only its
						// left is visited; removing the left operand of any criterion throws.
						if (c.getRight() == null) {
							if (newLeftExpression == null) {
								throw new Exception(Messages.localize("Deleting the left or right expression of SqlCondition is not supported."));
							}

							if (newLeftExpression != c.getLeft()) {
								newCondition = new SqlCriteria(newLeftExpression, c.getOperator(), c.getCustomOp(), null, c.getEscape());
								return newCondition;
							}
						} else {
							newRightExpression = this.modifyExpression(c.getRight());
							// The escape expression is visited too and may be null; a change in
							// any of the three operands builds a new criterion with the same
							// operator and custom operator.
							newEscape = this.modifyExpression(c.getEscape());
							if (newLeftExpression == null || newRightExpression == null) {
								throw new Exception(Messages.localize("Deleting the left or right expression of SqlCondition is not supported."));
							}

							if (newLeftExpression != c.getLeft() || newRightExpression != c.getRight() || newEscape != c.getEscape()) {
								return new SqlCriteria(newLeftExpression, c.getOperator(), c.getCustomOp(), newRightExpression, newEscape);
							}
						}
					}
				}
			}

			return condition;
		} finally {
			this.popCloneable();
		}
	}

	/**
	 * Each entry goes through modifyObject, and null results are left out of the new list. The
	 * original collection is returned when every entry came back as the same reference, so callers
	 * detect a change by identity; for example [a, b, c] with b removed gives a new [a, c].
	 */
	public <T> SqlCollection<T> modifyCollection(SqlCollection<T> expressions) throws Exception {
		SqlCollection newExpressions = new SqlCollection();
		boolean modified = false;

		for (Object expression : expressions) {
			Object newExpression = modifyObject(expression);

			if (expression != newExpression) {
				modified = true;
			}

			if (newExpression != null) {
				newExpressions.add(newExpression);
			}
		}

		return modified ? newExpressions : expressions;
	}

	/**
	 * For a SELECT the clauses are visited in the order columns, tables, WHERE, GROUP BY, HAVING,
	 * and each step sets clauseType first; a UNION instead processes both branches as separate
	 * statements. WITH, ORDER BY, LIMIT and OFFSET are then visited for any query kind, and
	 * changed clauses are written back with setters.
	 */
	private boolean modifyQuery(SqlQueryStatement query) throws Exception {
		boolean modified = false;
		this.pushCloneable(query);

		try {
			SqlCollection expressions;
			SqlCollection newExpressions;
			if (query instanceof SqlSelectStatement) {
				SqlSelectStatement select = (SqlSelectStatement)query;
				if (this.modifyColumns(query)) {
					modified = true;
				}

				if (this.modifyTableClause(query)) {
					modified = true;
				}

				if (this.modifyCriteria(query)) {
					modified = true;
				}

				this.clauseType = CLAUSE_TYPE.GROUPBY;
				expressions = select.getGroupBy();
				newExpressions = this.modifyCollection(expressions);
				if (newExpressions != expressions) {
					// The GROUP BY list is replaced together with the value from getEachGroupBy,
					// which is passed through unchanged.
					select.setGroupByClause(newExpressions, select.getEachGroupBy());
					modified = true;
				}

				this.clauseType = CLAUSE_TYPE.HAVING;
				SqlConditionNode criteria = select.getHavingClause();
				SqlConditionNode newCriteria = this.modifyCondition(criteria);
				if (newCriteria != criteria) {
					select.setHavingClause(newCriteria);
					modified = true;
				}
			} else if (query instanceof SqlSelectUnionStatement) {
				SqlSelectUnionStatement union = (SqlSelectUnionStatement)query;
				SqlQueryStatement left = union.getLeft();
				SqlQueryStatement right = union.getRight();
				// Both branches are always processed; keeping the results in separate variables
				// avoids a short-circuit that would skip the right branch once the left reported a
				// change.
				boolean modifiedLeft = this.processStatement(left);
				boolean modifiedRight = this.processStatement(right);
				modified = modifiedLeft || modifiedRight;
			}

			if (query.getWithClause() != null) {
				this.clauseType = CLAUSE_TYPE.WITH;
				expressions = query.getWithClause();
				newExpressions = this.modifyCollection(expressions);
				if (newExpressions != query.getWithClause()) {
					query.setWithClause(newExpressions);
					modified = true;
				}
			}

			this.clauseType = CLAUSE_TYPE.ORDERBY;
			expressions = query.getOrderBy();
			newExpressions = this.modifyCollection(expressions);
			if (newExpressions != query.getOrderBy()) {
				query.setOrderBy(newExpressions);
				modified = true;
			}

			if (query.getLimitExpr() != null) {
				this.clauseType = CLAUSE_TYPE.LIMIT;
				SqlExpression expression = query.getLimitExpr();
				SqlExpression newExpression = this.modifyExpression(expression);
				if (newExpression != query.getLimitExpr()) {
					query.setLimitExpr(newExpression);
					modified = true;
				}
			}

			if (query.getOffsetExpr() != null) {
				this.clauseType = CLAUSE_TYPE.OFFSET;
				SqlExpression expression = query.getOffsetExpr();
				SqlExpression newExpression = this.modifyExpression(expression);
				if (newExpression != query.getOffsetExpr()) {
					query.setOffsetExpr(newExpression);
					modified = true;
				}
			}
		} finally {
			this.popCloneable();
		}

		return modified;
	}

	/**
	 * Statements that are neither queries nor DDL are visited in the order columns, inserted
	 * values, target table, WHERE, then any nested SELECT. Insert values are visited only when the
	 * insert has no SELECT source.
	 */
	protected boolean modifyStatement(SqlStatement statement) throws Exception {
		boolean modified = false;
		this.pushCloneable(statement);

		try {
			if (this.modifyColumns(statement)) {
				modified = true;
			}

			if (statement instanceof SqlInsertStatement) {
				SqlInsertStatement insert = (SqlInsertStatement)statement;
				if (insert.getSelect() == null && this.modifyInsertValues(insert)) {
					modified = true;
				}
			}

			if (this.modifyTableClause(statement)) {
				modified = true;
			}

			if (this.modifyCriteria(statement)) {
				modified = true;
			}

			if (this.modifyNestedQuery(statement)) {
				modified = true;
			}
		} finally {
			this.popCloneable();
		}

		return modified;
	}

	/**
	 * Create-table and alter-table statements visit the target table first, then the column
	 * definitions; a rename visits the new table name instead of column definitions.
	 */
	protected boolean modifyTableStatement(SqlStatement statement) throws Exception {
		boolean modified = false;
		this.pushCloneable(statement);

		try {
			SqlCollection newColumnDefinitions;
			if (statement instanceof SqlCreateTableStatement) {
				if (this.modifyTableClause(statement)) {
					modified = true;
				}

				SqlCreateTableStatement createTableStatement = (SqlCreateTableStatement)statement;
				SqlCollection columnDefinitions = createTableStatement.getColumnDefinitions();
				newColumnDefinitions = this.modifyCollection(columnDefinitions);
				if (newColumnDefinitions != columnDefinitions) {
					createTableStatement.setColumnDefinition(newColumnDefinitions);
					modified = true;
				}
			} else if (statement instanceof SqlAlterTableStatement) {
				if (this.modifyTableClause(statement)) {
					modified = true;
				}

				SqlAlterTableStatement alterTableStatement = (SqlAlterTableStatement)statement;
				AlterTableAction alterTableAction = alterTableStatement.getAlterTableAction();
				if (alterTableAction instanceof ReNameTableAction) {
					ReNameTableAction rnta = (ReNameTableAction)alterTableAction;
					SqlTable nameToTable = rnta.getNameToTable();
					SqlTable newNameToTable = this.modifyTable(nameToTable);
					if (newNameToTable != nameToTable) {
						rnta.getTableTo(newNameToTable);
						modified = true;
					}
				} else {
					SqlCollection columnDefinitions = alterTableAction.getColumnDefinitions();
					newColumnDefinitions = this.modifyCollection(columnDefinitions);
					if (newColumnDefinitions != columnDefinitions) {
						alterTableAction.setColumnDefinitions(newColumnDefinitions);
						modified = true;
					}
				}
			}
		} finally {
			this.popCloneable();
		}

		return modified;
	}

	/**
	 * Shared by queries and other statements; a changed column list is written back to the
	 * statement.
	 */
	private boolean modifyColumns(SqlStatement statement) throws Exception {
		boolean modified = false;
		this.clauseType = CLAUSE_TYPE.COLUMNS;
		SqlCollection columns = statement.getColumns();
		SqlCollection newColumns = this.modifyCollection(columns);
		if (newColumns != columns) {
			statement.setColumns(newColumns);
			modified = true;
		}

		return modified;
	}

	/**
	 * Each VALUES row is an expression array changed in place, so the same collection is written
	 * back. When a rewritten value also appears in the parameter list, that entry is replaced by
	 * the new value if it is still a SqlValueExpression and removed otherwise; for example, a
	 * value found at parameter index 2 that becomes a column reference is removed at index 2.
	 */
	private boolean modifyInsertValues(SqlInsertStatement insert) throws Exception {
		boolean modified = false;
		this.clauseType = CLAUSE_TYPE.VALUES;
		SqlCollection parameters = insert.getParameterList();
		SqlCollection values = insert.getValues();
		if (values != null) {
			for (int i = 0; i < values.size(); ++i) {
				SqlExpression[] valueList = (SqlExpression[])values.get(i);
				for (int j = 0; j < valueList.length; ++j) {
					SqlExpression value = valueList[j];
					SqlExpression newValue = this.modifyExpression(value);

					if (value != newValue) {
						modified = true;

						if (parameters != null) {
							if (value instanceof SqlValueExpression) {
								SqlValueExpression valueExpression = (SqlValueExpression) value;
								int index = parameters.indexOf(valueExpression);
								if (index > -1) {
									if (newValue instanceof SqlValueExpression) {
										SqlValueExpression newValueExpression = (SqlValueExpression) newValue;
										parameters.set(index, newValueExpression);
									}
									else {
										parameters.removeAt(index);
									}
								}
							}
						}

						valueList[j] = newValue;
					}
				}
			}

			if (modified) {
				insert.setValues(values);
			}
		}

		return modified;
	}

	private boolean modifyCriteria(SqlStatement statement) throws Exception {
		boolean modified = false;
		this.clauseType = CLAUSE_TYPE.CRITERIA;
		SqlConditionNode oldCriteria = statement.getCriteria();
		SqlConditionNode newCriteria = this.modifyCondition(oldCriteria);
		if (newCriteria != oldCriteria) {
			statement.setCriteria(newCriteria);
			modified = true;
		}

		return modified;
	}

	/**
	 * A SELECT visits its whole table list through modifyCollection; other statements visit their
	 * single table only when one is set.
	 */
	protected boolean modifyTableClause(SqlStatement statement) throws Exception {
		boolean modified = false;
		this.clauseType = CLAUSE_TYPE.TABLE;
		SqlCollection newTables;
		SqlTable newTable;
		if (statement instanceof SqlSelectStatement) {
			SqlSelectStatement selectStatement = (SqlSelectStatement)statement;
			SqlCollection tables = selectStatement.getTables();
			newTables = this.modifyCollection(tables);
			if (newTables != selectStatement.getTables()) {
				selectStatement.setTables(newTables);
				modified = true;
			}
		} else if (statement.getTable() != null) {
			SqlTable table = statement.getTable();
			newTable = this.modifyTable(table);
			if (newTable != statement.getTable()) {
				statement.setTable(newTable);
				modified = true;
			}
		}

		return modified;
	}

	/**
	 * Statements of other kinds have no nested query and report no change.
	 */
	private boolean modifyNestedQuery(SqlStatement statement) throws Exception {
		this.clauseType = CLAUSE_TYPE.NESTED_QUERY;
		SqlQueryStatement nestedQuery = null;
		if (statement instanceof SqlXsertStatement) {
			nestedQuery = ((SqlXsertStatement)statement).getSelect();
		} else if (statement instanceof SqlUpdateStatement) {
			nestedQuery = ((SqlUpdateStatement)statement).getSelect();
		} else if (statement instanceof SqlDeleteStatement) {
			nestedQuery = ((SqlDeleteStatement)statement).getSelect();
		}

		return nestedQuery != null ? this.processStatement(nestedQuery) : false;
	}

	/**
	 * Query statements go to modifyQuery, table and view DDL goes to modifyTableStatement, and
	 * everything else goes to modifyStatement. The finally block restores the caller's statement
	 * and clause even when a hook throws, so recursion into subqueries leaves the outer context
	 * intact.
	 */
	protected boolean processStatement(SqlStatement statement) throws Exception {
		boolean result = false;
		// Remember the enclosing statement and clause so they can be restored afterwards.
		this.statusStack.push(new SqlModifierStatus(this.currentStatement, this.clauseType));
		this.currentStatement = statement;
		try {
			if (statement instanceof SqlQueryStatement) {
				result = this.modifyQuery((SqlQueryStatement)statement);
			} else if (!(statement instanceof SqlCreateTableStatement) && !(statement instanceof SqlAlterTableStatement) && !(statement instanceof SqlCreateViewStatement) && !(statement instanceof SqlAlterViewStatement)) {
				result = this.modifyStatement(statement);
			} else {
				result = this.modifyTableStatement(statement);
			}
		} finally {
			SqlModifierStatus popedStatus = this.statusStack.pop();
			this.clauseType = popedStatus.Clause;
			this.currentStatement = popedStatus.Statement;
		}
		return result;
	}

	/**
	 * SqlColumn is tested before SqlTable and before the general SqlExpression, so a column
	 * reaches modifyColumn rather than modifyExpression; an object of no listed type is returned
	 * as is.
	 */
	public <T> T modifyObject(T obj) throws Exception {
		return (T)(obj instanceof SqlColumn ? this.modifyColumn((SqlColumn)obj) : (obj instanceof SqlTable ? this.modifyTable((SqlTable)obj) : (obj instanceof SqlExpression ? this.modifyExpression((SqlExpression)obj) : (obj instanceof SqlOrderSpec ? this.modifyOrderSpec((SqlOrderSpec)obj) : (obj instanceof SqlColumnDefinition ? this.modifyColumnDefinition((SqlColumnDefinition)obj) : (obj instanceof SqlCommonTableExpression ? this.modifyCommonTableExpression((SqlCommonTableExpression)obj) : obj))))));
	}

	/**
	 * Each modifyX hands its node to a(X), which does the walk; a subclass may override either,
	 * and every node of the walk passes through both.
	 */
	public SqlTable modifyTable(SqlTable table) throws Exception {
		return this.a(table);
	}

	public SqlJoin modifyJoin(SqlJoin join) throws Exception {
		return this.a(join);
	}

	protected SqlExpression modifyExpression(SqlExpression expression) throws Exception {
		return this.a(expression);
	}

	protected SqlConditionNode modifyCondition(SqlConditionNode condition) throws Exception {
		return this.a(condition);
	}

	protected void pushCloneable(ISqlCloneable sqlCloneable) {
		this.cloneableStack.add(sqlCloneable);
	}

	/**
	 * Returns the innermost node entered, or null when nothing has been entered; inside an
	 * override of a modifyX hook, before it delegates, this is the node that contains the one
	 * passed in.
	 */
	public ISqlCloneable peekCloneable() {
		int size = this.cloneableStack.size();
		return size == 0 ? null : this.cloneableStack.get(size - 1);
	}

	/**
	 * Must follow a matching push; on an empty list remove(-1) throws IndexOutOfBoundsException.
	 */
	protected void popCloneable() {
		this.cloneableStack.remove(this.cloneableStack.size() - 1);
	}
}
