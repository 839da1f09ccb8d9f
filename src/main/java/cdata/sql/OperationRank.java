package cdata.sql;

/**
 * How far a query can be pushed down to a source. The order matters: ranks are compared with
 * compareTo, and Full, the whole query, comes last.
 */
public enum OperationRank {
   NoTableSelectListItem,
   None,
   Where,
   Join,
   Grouping,
   Having,
   OrderBy,
   Limit,
   Offset,
   SubSelect,
   Union,
   SelectListItem,
   Full
}
