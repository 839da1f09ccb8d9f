package cdata.sql;

/**
 * The operator joining the two sides of a SqlCondition.
 */
public enum SqlLogicalOperator {
   And,
   Or
}
