package cdata.sql;

/**
 * The single normalizations a parser can apply to a statement. A NormalizationOption holds the
 * set of them in force; the names are those read from option lists, ignoring case.
 */
public enum NormalizationOptions {
   AnnotateTableName,
   /** Reports an IN subquery whose column count differs from its left side. */
   CheckInSubqueryColumns,
   ConcatFlatten,
   CriteriaWithSubQuery,
   DeduplicateInListValues,
   DummyTable,
   FixUniqueAlias,
   MinimizeCriteria,
   MinimizeIsnullKeyColumn,
   /** Simplifies conditions on columns whose metadata lists the allowed values. */
   MinimizeValueListCriteria,
   RemoveCatalogColumnQualifier,
   /** Replaces select aliases in HAVING by the columns they name. */
   ResolveHavingAlias,
   ResolveObjectNames,
   SemiAntiJoinEXISTS,
   SemiAntiJoinIN,
   StrExprOrderBy,
   TransformLikeToEquals
}
