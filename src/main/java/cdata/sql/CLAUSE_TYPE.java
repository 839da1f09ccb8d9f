package cdata.sql;

/**
 * The clause of a statement that a rewrite is in.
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
