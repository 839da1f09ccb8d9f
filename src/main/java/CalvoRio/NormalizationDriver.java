/*
 * Keeps a static map, in insertion order, from each normalization option to a factory that builds
 * its normalizer, and normalize walks that map once per call. Every enabled entry gets a new
 * normalizer, created with the same metadata, connection and errors list, and a new RewriteContext
 * for the statement. The nested normalizers wrap their rewriter in a catch that files the
 * exception in that list instead of throwing it.
 */
package CalvoRio;

import cdata.sql.IDataConnection;
import cdata.sql.IDataMetadata;
import cdata.sql.NormalizationOption;
import cdata.sql.NormalizationOptions;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the normalizers an option set enables over a statement, in a fixed order (the checks
 * first), each built with the connection's metadata and one shared errors list. A normalizer's
 * failure goes to that list, so the others still run; the list is returned.
 */
public final class NormalizationDriver {
    /**
     * The common shape of the map's lambdas: each receives metadata, connection and errors, but
     * only CaseSensitivityModifier and ValueListCriteria are given the connection.
     */
    private interface Factory {
        BaseNormalizer create(IDataMetadata metadata, IDataConnection connection, List<Exception> errors);
    }

    /**
     * LinkedHashMap keeps put order, and that is the order normalize runs them in, from
     * CheckInSubqueryColumns first to ConcatFlatten last, so reordering the puts reorders the
     * runs.
     */
    private static final Map<NormalizationOptions, Factory> NORMALIZERS = new LinkedHashMap<NormalizationOptions, Factory>();

    static {
        NORMALIZERS.put(NormalizationOptions.CheckInSubqueryColumns, (m, c, e) -> new InSubqueryCheck(m, e));
        NORMALIZERS.put(NormalizationOptions.StrExprOrderBy, (m, c, e) -> new SqlNormalizer(m, e));
        NORMALIZERS.put(NormalizationOptions.DeduplicateInListValues, (m, c, e) -> new InListDeduplicator(m, e));
        NORMALIZERS.put(NormalizationOptions.TransformLikeToEquals, (m, c, e) -> new LikeToEqualsNormalizer(m, e));
        NORMALIZERS.put(NormalizationOptions.MinimizeIsnullKeyColumn, (m, c, e) -> new IsnullKeyNormalizer(m, e));
        NORMALIZERS.put(NormalizationOptions.MinimizeCriteria, (m, c, e) -> new CaseSensitivityModifier(m, c, e));
        NORMALIZERS.put(NormalizationOptions.MinimizeValueListCriteria, (m, c, e) -> new ValueListCriteria(m, c, e));
        NORMALIZERS.put(NormalizationOptions.ResolveHavingAlias, (m, c, e) -> new HavingAlias(m, e));
        NORMALIZERS.put(NormalizationOptions.RemoveCatalogColumnQualifier, (m, c, e) -> new CatalogQualifierNormalizer(m, e));
        NORMALIZERS.put(NormalizationOptions.AnnotateTableName, (m, c, e) -> new TableNameAnnotator(m, e));
        NORMALIZERS.put(NormalizationOptions.CriteriaWithSubQuery, (m, c, e) -> new CriteriaWithSubQueryNormalizer(m, e));
        NORMALIZERS.put(NormalizationOptions.ConcatFlatten, (m, c, e) -> new ConcatFlattenNormalizer(m, e));
    }

    private NormalizationDriver() {
    }

    public static List<Exception> normalize(SqlStatement statement, PropertySource connection, NormalizationOption option) {
        // Shared by every normalizer created below.
        List<Exception> errors = new ArrayList<Exception>();
        // With no connection the normalizers get null metadata, and ValueListCriteria then reports
        // that it does not apply.
        IDataMetadata metadata = connection == null ? null : connection.getMetadataSource();
        for (Map.Entry<NormalizationOptions, Factory> entry : NORMALIZERS.entrySet()) {
            if (option.isEnabled(entry.getKey())) {
                // A normalizer and a RewriteContext are built for each enabled option on each
                // call, and neither is reused across options or calls.
                entry.getValue().create(metadata, connection, errors).apply(statement, RewriteContext.create(statement));
            }
        }
        return errors;
    }

    /**
     * The QueryEngineMode connection property set to CaseSensitive makes value comparisons case
     * sensitive.
     */
    static boolean isCaseSensitive(IDataConnection connection) {
        // The property value is compared ignoring case, so caseSensitive also counts, and a null
        // connection gives false.
        return connection != null && TextUtil.equalsIgnoreCase("CaseSensitive", connection.getConnectionProperty("QueryEngineMode"));
    }

    /**
     * Adds the error of an IN subquery whose column count differs from its left side.
     */
    private static final class InSubqueryCheck extends BaseNormalizer {
        InSubqueryCheck(IDataMetadata metadata, List<Exception> errors) {
            super(NormalizationOptions.CheckInSubqueryColumns, metadata, errors);
        }

        @Override
        public void normalize(SqlStatement statement, RewriteContext context) {
            // The checker visits the whole statement and signals a column-count mismatch by
            // throwing, which is caught here and filed.
            try {
                statement.accept(new InSubqueryColumnChecker());
            } catch (Exception e) {
                errors.add(e);
            }
        }
    }

    /**
     * Simplifies conditions against the value lists in the columns' metadata.
     */
    private static final class ValueListCriteria extends BaseNormalizer {
        private final IDataConnection connection;

        ValueListCriteria(IDataMetadata metadata, IDataConnection connection, List<Exception> errors) {
            super(NormalizationOptions.MinimizeValueListCriteria, metadata, errors);
            this.connection = connection;
        }

        @Override
        public void normalize(SqlStatement statement, RewriteContext context) {
            try {
                // Case sensitivity is read from the connection on each run, and the rewriter edits
                // the statement through a SqlParser that wraps it.
                new ValueListConditionRewriter(metadata, isCaseSensitive(connection), context).modify(new SqlParser(statement));
            } catch (Exception e) {
                errors.add(e);
            }
        }

        @Override
        protected boolean appliesTo(SqlStatement statement) {
            // Requires metadata, since the value lists come from it, and a statement that
            // isBasicTarget accepts.
            return metadata != null && isBasicTarget(statement);
        }
    }

    /**
     * Replaces select aliases in a SELECT's HAVING clause by the columns they name.
     */
    private static final class HavingAlias extends BaseNormalizer {
        HavingAlias(IDataMetadata metadata, List<Exception> errors) {
            super(NormalizationOptions.ResolveHavingAlias, metadata, errors);
        }

        @Override
        public void normalize(SqlStatement statement, RewriteContext context) {
            try {
                // The select list is handed over so the modifier can map each alias back to the
                // column it names.
                new HavingAliasModifier(statement.getColumns()).modify(new SqlParser(statement));
            } catch (Exception e) {
                errors.add(e);
            }
        }

        @Override
        protected boolean appliesTo(SqlStatement statement) {
            // Only a SELECT with a HAVING clause has aliases to resolve; anything else is reported
            // as not applying.
            return statement instanceof SqlSelectStatement && ((SqlSelectStatement) statement).getHavingClause() != null;
        }
    }
}
