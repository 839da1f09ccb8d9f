package CalvoRio;

import cdata.sql.SqlTable;

import java.util.ArrayList;
import java.util.List;

/**
 * The join analysis of a decomposed query, made once the key plans of its tables are complete:
 * which columns the inner-join equalities make equal, so that a filter on one table's column can
 * be pushed to another table as a filter on the column it equals, and which columns of a table
 * its joins use.
 */
public class JoinPlanner {
    private final JoinColumnMapper columnMapper;

    /**
     * @param schema the query's tables, in join order
     * @param joinStates the key plans the join conditions gave each table
     * @param columnInfoResolver the resolver the key plans were built with
     * @param log where the join columns found are traced
     */
    public JoinPlanner(List<SqlTable> schema, JoinStateSet joinStates, ColumnInfoResolver columnInfoResolver, QueryLog log) throws Exception {
        List<PlanNode> plans = new ArrayList<PlanNode>();
        for (SqlTable table : schema) {
            PlanNode plan = joinStates.get(table);
            if (plan != null) {
                plans.add(plan);
            }
        }
        this.columnMapper = plans.isEmpty() ? null : new JoinColumnMapper(plans);
        List<ColumnRef> columns = this.columnMapper == null ? null : this.columnMapper.getJoinColumns(schema);
        if (log != null && columns != null && !columns.isEmpty()) {
            StringBuilder text = new StringBuilder("Join columns:");
            for (ColumnRef column : columns) {
                text.append(' ').append(column.getQualifier()).append('.').append(column.getName());
            }
            log.log(LogMessage.of(text.toString()), TraceLevel.COMMENTS);
        }
    }

    /**
     * The columns the joins make equal, or null when no table has a key plan, so no join links
     * the tables' columns.
     */
    public JoinColumnMapper getColumnMapper() {
        return columnMapper;
    }
}
