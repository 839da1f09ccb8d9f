package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.IFunctionResolver;
import cdata.sql.INextPageWatcher;
import cdata.sql.IResultSet;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlParser;
import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a composite statement in pages: validateParameters reads the statement's slice options,
 * groupColumnsBySlice splits its select list into column groups with page names, and each group
 * runs as the same query with only its columns, through the engine. The pages' rows are then put
 * back together row by row, the columns in the order of the original select list. Statements that
 * are not composite are left to the next strategy.
 */
public abstract class SliceRewriter implements ExecutionStrategy {

    private final QueryDefinition definition;

    /**
     * The pages resolve their functions when they run, so neither the resolver nor the planner's
     * decisions on the whole statement are kept.
     */
    protected SliceRewriter(QueryDefinition definition, IFunctionResolver resolver, QueryPushdownPlanner planner) {
        this.definition = definition;
    }

    protected abstract void validateParameters(SliceOptions slice) throws Exception;

    protected abstract void groupColumnsBySlice(SqlSelectStatement query, List<SqlCollection<SqlColumn>> sliceColumns, List<String> pageNames) throws Exception;

    /**
     * The name of the page at an index: "page0", "page1", ...
     */
    protected String getPageName(int index) {
        return "page" + index;
    }

    @Override
    public StrategyResult execute(QueryConnector conn) throws Exception {
        SqlStatement statement = definition.getQuery().getQuery().getStatement();
        if (!(statement instanceof CompositeStatement)) {
            return null;
        }
        CompositeStatement query = (CompositeStatement) statement;
        validateParameters(query);

        List<SqlCollection<SqlColumn>> groups = new ArrayList<SqlCollection<SqlColumn>>();
        final List<String> pageNames = new ArrayList<String>();
        groupColumnsBySlice(query, groups, pageNames);

        // Each column of the select list is read from the first page that holds it.
        SqlCollection<SqlColumn> columns = query.getColumns();
        final int[] pageOf = new int[columns.size()];
        final int[] indexIn = new int[columns.size()];
        for (int c = 0; c < columns.size(); c++) {
            pageOf[c] = -1;
            for (int p = 0; p < groups.size() && pageOf[c] < 0; p++) {
                int i = groups.get(p).indexOf(columns.get(c));
                if (i >= 0) {
                    pageOf[c] = p;
                    indexIn[c] = i;
                }
            }
        }

        final List<QueryDefinition> pages = new ArrayList<QueryDefinition>();
        for (SqlCollection<SqlColumn> group : groups) {
            SqlSelectStatement page = (SqlSelectStatement) query.clone();
            page.setColumns(group);
            pages.add(conn.createQueryDefinition(definition, new SqlParser(page), definition.getQueryParameters(), null));
        }

        return new StrategyResult(style -> {
            IResultSet[] results = new IResultSet[pages.size()];
            try {
                for (int p = 0; p < results.length; p++) {
                    results[p] = conn.executeRecursionAware(pages.get(p), style, true);
                }
            } catch (Exception e) {
                for (IResultSet opened : results) {
                    if (opened != null) {
                        try {
                            opened.close();
                        } catch (Exception closeError) {
                            e.addSuppressed(closeError);
                        }
                    }
                }
                throw e;
            }
            return new PagedResultSet(results, pageNames, pageOf, indexIn);
        });
    }

    /**
     * The pages read side by side: a row exists while every page has one, and a page that ends
     * before the others is an error.
     */
    private static class PagedResultSet implements IResultSet {

        private final IResultSet[] pages;
        private final List<String> pageNames;
        private final int[] pageOf;
        private final int[] indexIn;

        PagedResultSet(IResultSet[] pages, List<String> pageNames, int[] pageOf, int[] indexIn) {
            this.pages = pages;
            this.pageNames = pageNames;
            this.pageOf = pageOf;
            this.indexIn = indexIn;
        }

        private boolean moved(boolean[] moved) throws Exception {
            for (int p = 1; p < moved.length; p++) {
                if (moved[p] != moved[0]) {
                    throw ErrorFactory.createException(new ErrorRecord("The slice pages " + pageNames.get(0) + " and "
                            + pageNames.get(p) + " returned different numbers of rows."));
                }
            }
            return moved.length > 0 && moved[0];
        }

        @Override
        public boolean next() throws Exception {
            boolean[] moved = new boolean[pages.length];
            for (int p = 0; p < pages.length; p++) {
                moved[p] = pages[p].next();
            }
            return moved(moved);
        }

        @Override
        public boolean previous() throws Exception {
            boolean[] moved = new boolean[pages.length];
            for (int p = 0; p < pages.length; p++) {
                moved[p] = pages[p].previous();
            }
            return moved(moved);
        }

        @Override
        public boolean absolute(int row) throws Exception {
            boolean[] moved = new boolean[pages.length];
            for (int p = 0; p < pages.length; p++) {
                moved[p] = pages[p].absolute(row);
            }
            return moved(moved);
        }

        @Override
        public void close() throws Exception {
            for (IResultSet page : pages) {
                page.close();
            }
        }

        @Override
        public ColumnInfo[] getMetadata() throws Exception {
            ColumnInfo[] infos = new ColumnInfo[pageOf.length];
            for (int c = 0; c < infos.length; c++) {
                infos[c] = pages[pageOf[c]].getMetadata()[indexIn[c]];
            }
            return infos;
        }

        @Override
        public Object getValue(int column) throws Exception {
            return pages[pageOf[column]].getValue(indexIn[column]);
        }

        @Override
        public Object getValue(int column, int targetType) throws Exception {
            return pages[pageOf[column]].getValue(indexIn[column], targetType);
        }

        @Override
        public int getColumnCount() throws Exception {
            return pageOf.length;
        }

        @Override
        public int getRowsAffected() throws Exception {
            return pages.length > 0 ? pages[0].getRowsAffected() : 0;
        }

        @Override
        public void addNextPageWatcher(INextPageWatcher watcher) {
            for (IResultSet page : pages) {
                page.addNextPageWatcher(watcher);
            }
        }
    }
}
