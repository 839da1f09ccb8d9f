package cdata.sql;

/**
 * The clause of a statement that a SqlModifier is rewriting.
 */
public enum CLAUSE_TYPE {
   NONE,
   COLUMNS,
   TABLE,
   CRITERIA,
   GROUPBY,
   HAVING,
   WITH,
   ORDERBY,
   LIMIT,
   OFFSET,
   VALUES,
   NESTED_QUERY
}
