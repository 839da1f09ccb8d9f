package cdata.sql;

/**
 * The kind of a join; the semi and anti joins are made internally from IN and NOT IN subqueries.
 */
public enum JoinType {
   NONE,
   INNER,
   LEFT,
   RIGHT,
   FULL,
   CROSS,
   LEFT_SEMI,
   LEFT_ANTI
}
