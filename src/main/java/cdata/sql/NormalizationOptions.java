package cdata.sql;

/**
 * The single normalizations a parser can apply to a statement. A NormalizationOption holds the
 * set of them in force; the names are those read from option lists, ignoring case.
 */
public enum NormalizationOptions {
   AnnotateTableName,
   ConcatFlatten,
   CriteriaWithSubQuery,
   DeduplicateInListValues,
   DummyTable,
   FixUniqueAlias,
   MinimizeCriteria,
   MinimizeIsnullKeyColumn,
   RemoveCatalogColumnQualifier,
   ResolveObjectNames,
   SemiAntiJoinEXISTS,
   SemiAntiJoinIN,
   StrExprOrderBy,
   TransformLikeToEquals
}
