/*
 * Narrows SQL conditions using allowed-value lists that column metadata carries under the
 * "info:value" or "values" extra info. rewriteNode picks each comparison of a plain column against
 * literals. getColumnValues resolves the column's table, parses its list with a min and max, and
 * caches it per catalog/schema/table/column; matchValue compares a literal against that list.
 * Equality and IN literals absent from the list are dropped, or turn the criterion into
 * FALSE_CRITERIA or IS NOT NULL. Range tests on numeric or date columns are checked against the
 * list's bounds, and in case-insensitive mode matched strings take the list's spelling.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ComparisonType;
import cdata.sql.IDataMetadata;
import cdata.sql.SqlCollection;
import cdata.sql.SqlConditionInSelect;
import cdata.sql.SqlConditionNode;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlExpression;
import cdata.sql.SqlExpressionList;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlLogicalOperator;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.SqlUtilities;
import cdata.sql.SqlValue;
import cdata.sql.SqlValueExpression;
import cdata.sql.SqlValueType;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Simplifies conditions on columns whose metadata lists the allowed values.
 */
public class ValueListConditionRewriter extends ConditionRewriterBase
{

	private final IDataMetadata metadata;
	private final boolean caseSensitive;
	private final ValueComparator comparator;
	/**
	 * Keyed by columnKey. A null entry records a column already found to have no usable list, so
	 * its metadata is not read again.
	 */
	private final HashMap<String, ColumnValueSet> valueCache;

	/**
	 * Replaced for a nested statement inside rewriteStatement and restored afterwards;
	 * isUsableTable passes it to the local-table check.
	 */
	private RewriteContext context;
	/**
	 * Filled on demand by getSourceTables for the statement being rewritten. rewriteStatement
	 * resets it to null so a nested query does not reuse the outer statement's tables.
	 */
	private SqlCollection<SqlTable> sourceTables;

	public ValueListConditionRewriter(IDataMetadata metadata, boolean caseSensitive, RewriteContext context)
	{
		this.metadata = metadata;
		this.caseSensitive = caseSensitive;
		this.comparator = new ValueComparator(this.caseSensitive);
		this.valueCache = new HashMap<String, ColumnValueSet>();
		this.context = context;
	}

	@Override
	protected boolean rewriteStatement(SqlStatement statement) throws Exception
	{
		// Both fields are saved before any change so the finally block can restore them, even when
		// the nested rewrite throws.
		SqlCollection<SqlTable> prevSourceTables = sourceTables;
		RewriteContext prevContext = context;

		sourceTables = null;

		// A new context is derived only when the context was built for some other statement;
		// otherwise the current one is reused.
		if (statement != context.getStatement())
		{
			context = RewriteContext.forStatement(context, statement);
		}

		try
		{
			return super.rewriteStatement(statement);
		}
		finally
	    {
			context = prevContext;
			sourceTables = prevSourceTables;
	    }
	}

	@Override
	protected SqlConditionNode rewriteNode(SqlConditionNode node) throws Exception
	{
		// Only plain criteria are handled; a subquery IN, or any criterion whose left side is not
		// a bare column, is kept unchanged.
		if ((node instanceof SqlCriteria) == false)
			return node;

		if (node instanceof SqlConditionInSelect)
			return node;

		SqlCriteria criteria = (SqlCriteria)node;

		SqlExpression leftExpr = criteria.getLeft();
		if ((leftExpr instanceof SqlGeneralColumn) == false)
			return node;

		SqlGeneralColumn column = (SqlGeneralColumn)leftExpr;

		ComparisonType op = criteria.getOperator();
		// Only these eight operators can be decided from a value list; LIKE, IS and the rest pass
		// through untouched.
		if (op != ComparisonType.EQUAL && op != ComparisonType.NOT_EQUAL &&
			op != ComparisonType.BIGGER && op != ComparisonType.BIGGER_EQUAL &&
			op != ComparisonType.SMALLER && op != ComparisonType.SMALLER_EQUAL &&
			op != ComparisonType.IN && op != ComparisonType.NOT_IN)
			return node;

		ColumnValueSet values = getColumnValues(column);
		if (values == null)
			return node;

		switch (op)
		{
			case EQUAL:
			case NOT_EQUAL:
				return rewriteEquality(criteria, values);

			case BIGGER:
			case BIGGER_EQUAL:
			case SMALLER:
			case SMALLER_EQUAL:
				return rewriteRange(criteria, values);

			case IN:
			case NOT_IN:
				return rewriteInList(criteria, values);

			default:
				return node;
		}
	}

	/**
	 * Example with the list a,b: col = 'c' matches nothing and becomes FALSE_CRITERIA, while col
	 * <> 'c' becomes col IS NOT NULL, since every non-null value differs from c. col <> 'a' stays
	 * as written. With the one-value list a, col <> 'a' becomes FALSE_CRITERIA.
	 */
	private SqlConditionNode rewriteEquality(SqlCriteria criteria, ColumnValueSet values)
	{
		SqlValue scalar = getRightValue(criteria);

		// A non-literal, non-evaluable or NULL right side yields no scalar, so nothing can be
		// proved and the criterion is kept.
		if (scalar == null)
			return criteria;

		MatchResult match = matchValue(scalar, values.values, null);
		switch (match.result)
		{
			case NO_MATCH:
				if (criteria.getOperator() == ComparisonType.NOT_EQUAL)
					return makeNotNull(criteria);

				return SqlCriteria.FALSE_CRITERIA;

			case MATCH:
				if (criteria.getOperator() == ComparisonType.NOT_EQUAL &&
					values.values.length == 1) // the only allowed value is excluded
					return SqlCriteria.FALSE_CRITERIA;

				// In case-insensitive mode 'A' matches the list entry 'a'. The literal is then
				// replaced with the list's original spelling.
				if (!needsCaseFix(match, scalar, values.dataType))
					return criteria;

				String original = (String)match.matchedValue.getOriginalValue();
				return withValue(criteria, original);

			// UNKNOWN means some list entry could not be compared with the literal, so the
			// criterion is kept.
			default:
				return criteria;
		}
	}

	/**
	 * Only numeric or date columns with both bounds qualify. For > and >= the literal is compared
	 * with the maximum, for < and <= with the minimum. Example with the list 1,5,9: for col > 12,
	 * compare(9, 12) is LESS, which does not satisfy BIGGER, so the criterion becomes
	 * FALSE_CRITERIA. col > 3 gives GREATER and is kept.
	 */
	private SqlConditionNode rewriteRange(SqlCriteria criteria, ColumnValueSet values)
	{
		if (isNumericType(values.dataType) == false ||
			values.minValue == null ||
			values.maxValue == null)
			return criteria;

		SqlValue scalar = getRightValue(criteria);

		if (scalar == null)
			return criteria;

		ComparisonType op = criteria.getOperator();
		SqlValue limit = op == ComparisonType.BIGGER || op == ComparisonType.BIGGER_EQUAL ?
							values.maxValue : values.minValue;
		SqlValueComparator.Result r = comparator.compare(limit, scalar, SqlValueComparator.DECIDE);
		if (r == SqlValueComparator.Result.NOT_COMPARABLE)
			return criteria;

		return matchesComparison(op, r) ? criteria : SqlCriteria.FALSE_CRITERIA;
	}

	/**
	 * Rebuilds an IN or NOT IN list. Literals absent from the allowed values are dropped, and
	 * matched literals are respelled where needed. Anything non-literal, non-evaluable, NULL or
	 * not comparable is kept and sets hasOther. Examples with the list a,b: IN ('a','c') becomes
	 * IN ('a'), IN ('c','d') becomes FALSE_CRITERIA, and NOT IN ('c') becomes IS NOT NULL.
	 */
	private SqlConditionNode rewriteInList(SqlCriteria criteria, ColumnValueSet values)
	{
		if ((criteria.getRight() instanceof SqlExpressionList) == false)
			return criteria;

		SqlExpressionList exprListInList = (SqlExpressionList)criteria.getRight();
		SqlExpression[] exprList = exprListInList.getExprList();

		boolean changed = false;
		boolean hasOther = false;
		ArrayList<SqlExpression> newList = new ArrayList<SqlExpression>();

		boolean negate = criteria.getOperator() == ComparisonType.NOT_IN;
		// For NOT IN, this records which allowed values the list covers. If the list covers all of
		// them and holds nothing else, no non-null row can pass; for example, NOT IN ('a','b','c')
		// against the list a,b.
		boolean[] matchFlags = negate ? new boolean[values.values.length] : null;

		for (int i = 0; i < exprList.length; i++)
		{
			SqlExpression expr = exprList[i];
			if ((expr instanceof SqlValueExpression) == false)
			{
				hasOther = true;
				newList.add(expr);
				continue;
			}

			SqlValueExpression valueExpr = (SqlValueExpression)expr;
			if (valueExpr.isEvaluatable() == false)
			{
				hasOther = true;
				newList.add(expr);
				continue;
			}

			SqlValue scalar = valueExpr.evaluate();
			if (scalar.isNull())
			{
				hasOther = true;
				newList.add(expr);
				continue;
			}

			MatchResult match = matchValue(scalar, values.values, matchFlags);

			switch (match.result)
			{
				// Dropping an entry sets changed, which forces a new criterion to be built below.
				case NO_MATCH:
					changed = true;
					continue;

				case MATCH:
					if (needsCaseFix(match, scalar, values.dataType))
					{
						String original = (String)match.matchedValue.getOriginalValue();
						expr = withString(valueExpr, original);
						changed = true;
					}
					break;

				// The entry is kept, and it also blocks the all-matched shortcut below because
				// that proof needs every entry decided.
				case UNKNOWN:
					hasOther = true;
					break;
			}

			newList.add(expr);
		}

		if (matchFlags != null && hasOther == false)
		{
			boolean allMatched = true;

			for (int i = 0; i < matchFlags.length; i++)
			{
				if (matchFlags[i] == false)
				{
					allMatched = false;
					break;
				}
			}

			if (allMatched)
				return SqlCriteria.FALSE_CRITERIA;
		}

		// When no literal was dropped or respelled, the original criterion object is returned.
		if (changed == false)
			return criteria;

		// All entries were dropped: IN can match nothing, while NOT IN excludes nothing the column
		// can hold, leaving only the null test.
		if (newList.size() == 0)
		{
			if (negate)
				return makeNotNull(criteria);

			return SqlCriteria.FALSE_CRITERIA;
		}

		// The criterion is rebuilt with the same column, operator, custom operator and escape;
		// only the list is replaced.
		return new SqlCriteria(criteria.getLeft(), criteria.getOperator(), criteria.getCustomOp(),
					new SqlExpressionList(newList.toArray(new SqlExpression[0])), criteria.getEscape());
	}

	/**
	 * Parses the list once per column key. Tokens split on commas become STRING values for CHAR,
	 * VARCHAR and LONGVARCHAR columns. For other columns they are parsed as the column's type with
	 * the default date-time formats. For numeric and date columns, min and max come from pairwise
	 * comparison; for example, 7,2,9 gives min 2 and max 9. Any incomparable pair leaves both
	 * null, so rewriteRange skips the column.
	 */
	private ColumnValueSet getColumnValues(SqlGeneralColumn column) throws Exception
	{
		SqlTable table = resolveTable(column);
		if (table == null)
			return null;

		String key = columnKey(table, column.getColumnName());

		ColumnValueSet values;
		// containsKey is used rather than a null check on get, so a cached null still
		// short-circuits the metadata lookup.
		if (valueCache.containsKey(key))
		{
			values = valueCache.get(key);

			return values;
		}

		// a cached null marks a column without usable values
		valueCache.put(key, null);

		ColumnInfo columnInfo = findColumnInfo(table, column);
		if (columnInfo == null)
			return null;

		final int dataType = columnInfo.getDataType();
		final boolean isStringType = isCharType(dataType);

		// Only character, integer, DECIMAL/NUMERIC and date/time columns get a list; others, such
		// as FLOAT or DOUBLE, return null and stay cached as null.
		if (isStringType == false && isNumericType(dataType) == false)
			return null;

		String valueInfo = StringUtil2.coalesce(columnInfo.getExtraInfo("info:value"), columnInfo.getExtraInfo("values"));
		if (StringUtil2.isNullOrEmpty(valueInfo))
			return null;

		String[] tokens = StringUtil2.split(valueInfo, true, ",", true);
		if (tokens == null || tokens.length == 0)
			return null;

		SqlValue[] parsedValues = new SqlValue[tokens.length];
		for (int i = 0; i < tokens.length; i++)
		{
			if (isStringType)
				parsedValues[i] = new SqlValue(SqlValueType.STRING, tokens[i]);
			else
				parsedValues[i] = new SqlValue(dataType, tokens[i], SqlValue.DEFAULTDATETIMEFORMATS);
		}

		SqlValue min = null;
		SqlValue max = null;

		if (isStringType == false)
		{
			min = parsedValues[0];
			max = parsedValues[0];

			for (int i = 1; i < parsedValues.length; i++)
			{
				SqlValue current = parsedValues[i];

				SqlValueComparator.Result cmpMin = comparator.compare(current, min, SqlValueComparator.DECIDE);
				if (cmpMin == SqlValueComparator.Result.NOT_COMPARABLE)
				{
					min = null;
					max = null;
					break;
				}

				SqlValueComparator.Result cmpMax = comparator.compare(current, max, SqlValueComparator.DECIDE);
				if (cmpMax == SqlValueComparator.Result.NOT_COMPARABLE)
				{
					min = null;
					max = null;

					break;
				}

				if (cmpMin == SqlValueComparator.Result.LESS)
					min = current;

				if (cmpMax == SqlValueComparator.Result.GREATER)
					max = current;
			}
		}

		// This replaces the null placeholder stored under the same key earlier, so every early
		// return above leaves the column marked unusable.
		values = new ColumnValueSet(dataType, parsedValues, min, max);
		valueCache.put(key, values);

		return values;
	}

	/**
	 * Finds the table a column belongs to, and returns null whenever the choice is ambiguous or
	 * the table is unusable. An unqualified column needs a usable statement table, if one is set,
	 * and exactly one source table. A table reference without schema or catalog is resolved
	 * through the statement by alias, or by name. A qualified reference must match exactly one
	 * source table by case-insensitive name, schema and catalog, with empty parts acting as
	 * wildcards.
	 */
	private SqlTable resolveTable(SqlGeneralColumn column) throws Exception
	{
		SqlTable table = column.getTable();

		if (table == null)
		{
			SqlTable fromTbl = currentStatement.getTable();
			if (fromTbl != null && isUsableTable(fromTbl) == false)
				return null;

			SqlCollection<SqlTable> sourceTables = getSourceTables();
			fromTbl = sourceTables.size() == 1 ? sourceTables.get(0) : null;

			return isUsableTable(fromTbl) ? fromTbl : null;
		}

		String schema = table.getSchema();
		String catalog = table.getCatalog();
		String name = table.getName();

		if (StringUtil2.isNullOrEmpty(schema) && StringUtil2.isNullOrEmpty(catalog))
		{
			String alias = table.getAlias();
			SqlTable resolved = currentStatement.getResolvedTable(StringUtil2.coalesce(alias, name));

			return isUsableTable(resolved) ? resolved : null;
		}

		SqlTable match = null;

		for (SqlTable source : getSourceTables())
		{
			if (StringUtil2.equalsIgnoreCase(name, source.getName()) == false)
				continue;

			boolean matchSchema = StringUtil2.isNullOrEmpty(schema) || StringUtil2.equalsIgnoreCase(schema, source.getSchema());
			if (matchSchema == false)
				continue;

			boolean matchCatalog = StringUtil2.isNullOrEmpty(catalog) || StringUtil2.equalsIgnoreCase(catalog, source.getCatalog());
			if (matchCatalog == false)
				continue;

			// A second matching source makes the reference ambiguous, so no rewrite happens.
			if (match != null)
				return null;

			match = source;
		}

		return isUsableTable(match) ? match : null;
	}

	/**
	 * Computed at most once per statement, because rewriteStatement clears the field on entry and
	 * restores it on exit.
	 */
	private SqlCollection<SqlTable> getSourceTables() throws Exception
	{
		if (sourceTables == null)
			sourceTables = SqlUtilities.getSourceTables(currentStatement);

		return sourceTables;
	}

	/**
	 * Only real named tables qualify: nested queries, nested joins, table-valued functions and
	 * pseudo tables are rejected. An unqualified name that ExpressionWalker reports as local in
	 * the current context is also rejected.
	 */
	private boolean isUsableTable(SqlTable table)
	{
		if (table == null)
			return false;
		if (table.isNestedQueryTable())
			return false;
		if (table.isNestedJoinTable())
			return false;
		if (table.isFunctionValueTable())
			return false;
		if (table.isPseudoTable())
			return false;
		if (StringUtil2.isNullOrEmpty(table.getName()))
			return false;

		if (StringUtil2.isNullOrEmpty(table.getCatalog()) &&
			StringUtil2.isNullOrEmpty(table.getSchema()))
		{
			if (ExpressionWalker.isLocalTable(table.getName(), context))
				return false;
		}

		return true;
	}

	/**
	 * Returns the first column whose name matches case-insensitively. It returns null when there
	 * is no metadata source, no column list, or no match.
	 */
	private ColumnInfo findColumnInfo(SqlTable table, SqlGeneralColumn column) throws Exception
	{
		ColumnInfo match = null;

		if (metadata == null)
			return null;

		ColumnInfo[] columnInfos = metadata.getColumnMetadata(table.getCatalog(), table.getSchema(), table.getName());
		if (columnInfos == null)
			return null;

		for (int i = 0; i < columnInfos.length; i++)
		{
			ColumnInfo columnInfo = columnInfos[i];
			if (columnInfo == null)
				continue;

			if (StringUtil2.equalsIgnoreCase(column.getColumnName(), columnInfo.getColumnName()))
			{
				match = columnInfo;
				break;
			}
		}

		return match;
	}

	/**
	 * Compares the literal with every allowed value. Exactly one equal entry gives MATCH with that
	 * entry, so its spelling can be reused. Several equal entries, possible when case-insensitive
	 * ('A' against a and A), give MATCH without an entry. No equal entry gives UNKNOWN if any
	 * comparison failed, otherwise NO_MATCH. When matchFlags is given, every equal entry is marked
	 * in it.
	 */
	private MatchResult matchValue(SqlValue value, SqlValue[] allowedValues, boolean[] matchFlags)
	{
		boolean otherComparable = false;

		SqlValue matchedValue = null;

		int matchCount = 0;
		for (int i = 0; i < allowedValues.length; i++)
		{
			SqlValue allowedValue = allowedValues[i];

			SqlValueComparator.Result r = comparator.compare(allowedValue, value, SqlValueComparator.DECIDE);
			if (r == SqlValueComparator.Result.EQUAL)
			{
				if (matchFlags != null)
					matchFlags[i] = true;

				matchCount++;
				matchedValue = allowedValue;
			}
			else if (r == SqlValueComparator.Result.NOT_COMPARABLE)
			{
				otherComparable = true;
			}
		}

		if (matchCount == 1)
			return new MatchResult(MatchType.MATCH, matchedValue);

		if (matchCount > 1)
			return new MatchResult(MatchType.MATCH, null);

		if (otherComparable)
			return new MatchResult(MatchType.UNKNOWN, null);

		return new MatchResult(MatchType.NO_MATCH, null);
	}

	/**
	 * Returns null for a non-literal, non-evaluable or NULL right side, and each caller treats
	 * that as leaving the criterion alone.
	 */
	private SqlValue getRightValue(SqlCriteria criteria)
	{
		SqlExpression rightExpr = criteria.getRight();
		if ((rightExpr instanceof SqlValueExpression) == false)
			return null;

		SqlValueExpression valueExpression = (SqlValueExpression)rightExpr;
		if (valueExpression.isEvaluatable() == false)
			return null;

		SqlValue scalar = valueExpression.evaluate();

		return scalar.isNull() ? null : scalar;
	}

	/**
	 * True only in case-insensitive mode, for a character column compared with a string literal
	 * that matched a single entry whose original text differs case-sensitively; for example, 'abc'
	 * against the entry ABC.
	 */
	private boolean needsCaseFix(MatchResult match, SqlValue scalar, int dataType)
	{
		if (caseSensitive)
			return false;

		if (isCharType(dataType) == false)
			return false;

		if (scalar.getValueType() != SqlValueType.STRING)
			return false;

		if (match.matchedValue == null)
			return false;

		return StringUtil2.equalsCaseSensitive(scalar.getValueAsString(null),
							(String)match.matchedValue.getOriginalValue()) == false;
	}

	private SqlCriteria withValue(SqlCriteria criteria, String value)
	{
		SqlValueExpression exp = (SqlValueExpression)criteria.getRight();

		return new SqlCriteria(criteria.getLeft(), criteria.getOperator(), criteria.getCustomOp(),
				withString(exp, value), criteria.getEscape());
	}

	/**
	 * Keeps the literal's value type, culture and collation, and changes only its text.
	 */
	private SqlValueExpression withString(SqlValueExpression source, String value)
	{
		SqlValue sourceValue = source.evaluate();

		return new SqlValueExpression(null, false,
					new SqlValue(sourceValue.getValueType(), value, sourceValue.getCulture()),
					source.getCollation());
	}

	/**
	 * Builds column IS NOT NULL, used when the original condition excludes only values the column
	 * can never hold.
	 */
	private SqlCriteria makeNotNull(SqlCriteria criteria)
	{
		return new SqlCriteria(criteria.getLeft(), ComparisonType.IS_NOT, SqlValueExpression.getNullValueInstance());
	}

	/**
	 * r is the list bound compared with the literal. BIGGER needs the maximum to be greater than
	 * the literal, SMALLER needs the minimum to be less, and the _EQUAL forms also accept
	 * equality.
	 */
	private boolean matchesComparison(ComparisonType op, SqlValueComparator.Result r)
	{
		switch (op)
		{
			case BIGGER:
				return r == SqlValueComparator.Result.GREATER;

			case BIGGER_EQUAL:
				return r == SqlValueComparator.Result.GREATER || r == SqlValueComparator.Result.EQUAL;

			case SMALLER:
				return r == SqlValueComparator.Result.LESS;

			case SMALLER_EQUAL:
				return r == SqlValueComparator.Result.LESS || r == SqlValueComparator.Result.EQUAL;

			default:
				return false;
		}
	}

	static enum MatchType
	{
		MATCH, NO_MATCH, UNKNOWN
	}

	static class MatchResult
	{
		public final MatchType result;
		public final SqlValue matchedValue;

		public MatchResult(MatchType result, SqlValue matchedValue)
		{
			this.result = result;
			this.matchedValue = matchedValue;
		}
	}

	/**
	 * minValue and maxValue are null for character columns, and also when any two entries could
	 * not be compared.
	 */
	static class ColumnValueSet
	{
		public final int dataType;
		public final SqlValue[] values;
		public final SqlValue minValue;
		public final SqlValue maxValue;

		public ColumnValueSet(int dataType, SqlValue[] values,
				SqlValue minValue, SqlValue maxValue)
		{
			this.dataType = dataType;
			this.values = values;
			this.minValue = minValue;
			this.maxValue = maxValue;
		}
	}

	private static boolean isCharType(int dataType)
	{
		return dataType == Types.CHAR || dataType == Types.VARCHAR || dataType == Types.LONGVARCHAR;
	}

	private static boolean isDateType(int dataType)
	{
		return dataType == Types.DATE || dataType == Types.TIME || dataType == Types.TIMESTAMP;
	}

	/**
	 * Date and time types count as numeric here, so they also get bounds and range pruning.
	 */
	private static boolean isNumericType(int dataType)
	{
		return dataType == Types.BIGINT
				|| dataType == Types.INTEGER
				|| dataType == Types.SMALLINT
				|| dataType == Types.TINYINT
				|| dataType == Types.DECIMAL
				|| dataType == Types.NUMERIC
				|| isDateType(dataType);
	}

	/**
	 * Comparator used for every match, with string, numeric and date conversion enabled;
	 * caseSensitive controls string equality.
	 */
	static class ValueComparator extends SqlValueComparator
	{
		public ValueComparator(boolean caseSensitive)
		{
			allowStringConversion = true;
			allowNumericConversion = true;
			allowDateConversion = true;
			this.caseSensitive = caseSensitive;
		}

		/**
		 * Returns the SQL type to compare in. Two strings compare as VARCHAR, and a string paired
		 * with a date, time or timestamp compares in that date type, so '2020-01-01' can match a
		 * DATE entry. Other pairs are left to the base class.
		 */
		@Override
		public int compareValues(SqlValue first, SqlValue second)
		{
			if (first.getValueType() == SqlValueType.STRING &&
				second.getValueType() == SqlValueType.STRING)
				return Types.VARCHAR;

			if (first.getValueType() == SqlValueType.STRING &&
				isDateType(second.getDataType()))
			{
				return second.getDataType();
			}

			if (second.getValueType() == SqlValueType.STRING &&
					isDateType(first.getDataType()))
			{
				return first.getDataType();
			}

			return super.compareValues(first, second);
		}

		@Override
		public boolean compareCriteria(SqlCriteria expected, SqlCriteria actual, int direction,
										SqlLogicalOperator parentBoolOperator)
		{
			return false;
		}
	}

	/**
	 * Joins catalog, schema, table and column with a NUL separator and then normalizes case, so
	 * names differing only in case share one cache entry. The separator keeps table 'ab' with
	 * column 'c' apart from table 'a' with column 'bc'.
	 */
	private static String columnKey(SqlTable table, String columnName)
	{
		return StringUtil2.normalizeCase(StringUtil2.join("\0",
							new String[] {table.getCatalog(), table.getSchema(),
										table.getName(), columnName}, ""));
	}

}
