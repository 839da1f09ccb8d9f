package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.DbOptions;
import cdata.sql.DriverException;
import cdata.sql.OperationRank;
import cdata.sql.ResultInfo;
import cdata.sql.SQLQuery;
import cdata.sql.SqlCondition;
import cdata.sql.SqlCriteria;
import cdata.sql.SqlParser;
import cdata.sql.SqlQueryStatement;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SlicedAggregateRewriterTest {
    private static final ConnectionSettings CONNECTION = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);

    @BeforeEach
    void resetAliases() {
        SqlRewriteRule.resetAliasCounter();
    }

    /**
     * The planner of the query after an evaluation that lists the elements under the rank.
     */
    private static QueryPushdownPlanner plan(SqlParser parser, Hashtable<Object, Object> tips, OperationRank rank, Object... elements) throws Exception {
        return plan(CONNECTION, parser, tips, rank, elements);
    }

    private static QueryPushdownPlanner plan(ConnectionSettings connection, SqlParser parser, Hashtable<Object, Object> tips, OperationRank rank, Object... elements) throws Exception {
        QueryPushdownPlanner planner = new QueryPushdownPlanner(parser, connection, ExecOptions.DEFAULT, NullTracer.instance());
        DefaultQueryEvaluationResult result = new DefaultQueryEvaluationResult(ResultInfo.Partial);
        Hashtable<OperationRank, List<Object>> ops = new Hashtable<OperationRank, List<Object>>();
        ops.put(rank, new ArrayList<Object>(Arrays.asList(elements)));
        if (tips != null) {
            ops.put(OperationRank.Grouping, new ArrayList<Object>(Arrays.asList(GroupingOperation.AGGREGATE)));
            result.setExecutionTips(tips);
        }
        result.setUnsupportedOperations(ops);
        planner.applyEvaluationResult(result, false);
        return planner;
    }

    private static String mock(String sql, OperationRank rank, Object... elements) throws Exception {
        SqlQueryStatement statement = SqlRewriteRule.create(plan(SqlParser.Parse(sql), null, rank, elements)).getStatement(null);
        return statement == null ? null : statement.toString();
    }

    /**
     * A WHERE the source applies per time slice lets the grouping be pushed: each slice is
     * aggregated by the source and the engine rolls the slices up.
     */
    @Test
    void slicedAggregateRollsUpTheSlices() throws Exception {
        SqlParser parser = SqlParser.Parse("SELECT k, COUNT(*) c FROM t WHERE ts >= '2020-01-01' GROUP BY k");
        SqlCriteria sliced = (SqlCriteria) parser.getStatement().getCriteria();
        Hashtable<Object, Object> tips = new Hashtable<Object, Object>();
        tips.put(sliced, new TimeSpanSlicing(3600, "ts"));
        QueryPushdownPlanner planner = plan(parser, tips, OperationRank.Where, sliced.getRight());
        assertEquals(OperationRank.Grouping, planner.getPushdownLevel());

        SQLQuery query = new SQLQuery(parser, 1);
        QueryDefinition definition = new QueryDefinition(new ConnectionStatement(CONNECTION, query), query, null, null);
        SqlRewriteRule rule = SqlRewriteRule.create(planner);
        assertTrue(rule instanceof SlicedAggregateRewriter);
        assertEquals("SELECT [t].[k] AS [k], SUM([t].[HPC01234567891000]) AS [c] FROM (SELECT [k] AS [k], COUNT(*) AS"
                + " [HPC01234567891000] FROM [t] WHERE [ts] >= '2020-01-01' GROUP BY [k]) AS [t] GROUP BY [k]",
                rule.getStatement(definition).toString());
        assertTrue(SlicedAggregateRewriter.isMarked(new QueryContext(CONNECTION, definition)));

        // A WHERE term without a slicing tip must be applied before grouping, so nothing is sliced.
        SqlParser untipped = SqlParser.Parse("SELECT k, COUNT(*) c FROM t WHERE ts >= '2020-01-01' GROUP BY k");
        Object right = ((SqlCriteria) untipped.getStatement().getCriteria()).getRight();
        assertEquals(OperationRank.Where, plan(untipped, new Hashtable<Object, Object>(), OperationRank.Where, right).getPushdownLevel());
    }

    private static String rows(Connection db, String sql) throws Exception {
        StringBuilder text = new StringBuilder();
        ResultSet rs = db.createStatement().executeQuery(sql);
        while (rs.next()) {
            text.append(rs.getString(1)).append(' ').append(rs.getString(2)).append(' ').append(rs.getString(3)).append(';');
        }
        return text.toString();
    }

    /**
     * HAVING and ORDER BY go to a second level over the rolled-up groups, reading the aggregates
     * they need as hidden columns, and the two levels return the rows of the query; an aggregate
     * without a rollup leaves no statement.
     */
    @Test
    void havingAndOrderByAreMappedOverTheRollup(@TempDir Path dir) throws Exception {
        String sql = "SELECT k, COUNT(*) c, MAX(v) + 1 m FROM t GROUP BY k HAVING SUM(v) > 2 ORDER BY c DESC, k";
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("t.db"))) {
            db.createStatement().executeUpdate("CREATE TABLE t (k TEXT, v INT)");
            db.createStatement().executeUpdate("INSERT INTO t VALUES ('a', 1), ('a', 2), ('b', 5), ('c', 1), ('b', 1), ('b', 0)");
            assertEquals("b 3 6;a 2 3;", rows(db, sql));
            assertEquals(rows(db, sql), rows(db, mock(sql, OperationRank.Grouping, GroupingOperation.AGGREGATE)));
        }
        assertNull(mock("SELECT k, AVG(v) a FROM t GROUP BY k", OperationRank.Grouping, GroupingOperation.AGGREGATE));
        assertThrows(DriverException.class, () -> mock("SELECT k, COUNT(*) c FROM t GROUP BY k HAVING AVG(v) > 1",
                OperationRank.Grouping, GroupingOperation.AGGREGATE));
    }

    /**
     * Each level's rule sends the source what it can run and leaves the rest to the engine.
     */
    @Test
    void eachLevelsRuleSendsWhatTheSourceCanRun() throws Exception {
        String limited = "SELECT a FROM t ORDER BY a LIMIT 10 OFFSET 5";
        assertEquals("SELECT [a] FROM [t] ORDER BY [a] LIMIT 15", mock(limited, OperationRank.Offset));
        assertEquals("SELECT [a] FROM [t] ORDER BY [a]", mock(limited, OperationRank.Limit));
        assertEquals("SELECT [a] FROM [t]", mock(limited, OperationRank.OrderBy));
        assertEquals("SELECT [k], COUNT(*) AS [c], MAX([v]) AS [HPC01234567891000] FROM [t] GROUP BY [k]",
                mock("SELECT k, COUNT(*) c FROM t GROUP BY k HAVING COUNT(*) > 1 AND MAX(v) < 3 ORDER BY k", OperationRank.Having));
        SqlParser stdev = SqlParser.Parse("SELECT k, STDEV(v) s FROM t WHERE a = 1 GROUP BY k");
        assertEquals("SELECT [k], [v] FROM [t] WHERE [a] = 1", SqlRewriteRule.create(plan(stdev, null, OperationRank.Grouping,
                stdev.getStatement().getColumns().get(1))).getStatement(null).toString(), "an aggregate the source lacks is computed locally");
        assertEquals("SELECT * FROM [t] WHERE [t].[a] = 1",
                mock("SELECT t.a, u.b FROM t JOIN u ON t.id = u.id WHERE t.a = 1 AND u.b = 2", OperationRank.Join));

        SqlParser where = SqlParser.Parse("SELECT a FROM t WHERE a = 1 AND b > 2");
        Object local = ((SqlCondition) where.getStatement().getCriteria()).getRight();
        assertEquals("SELECT [a], [b] FROM [t] WHERE [a] = 1",
                SqlRewriteRule.create(plan(where, null, OperationRank.Where, local)).getStatement(null).toString());
        assertEquals("SELECT [a], [b] FROM [t]", mock("SELECT a, b FROM t WHERE a = 1", OperationRank.Where, QueryMarkers.whereMarker));
        // The columns of a WHERE term left to the engine are found through its functions.
        SqlParser unknown = SqlParser.Parse("SELECT a FROM t WHERE a = 1 AND NOSUCH(b) > 2");
        Object term = ((SqlCondition) unknown.getStatement().getCriteria()).getRight();
        assertEquals("The function 'NOSUCH' is not supported.", assertThrows(DriverException.class,
                () -> SqlRewriteRule.create(plan(unknown, null, OperationRank.Where, term)).getStatement(null)).getMessage());

        // A select-list formula the source cannot compute is sent as its columns; the ORDER BY
        // on it, and the LIMIT after it, are left to the engine.
        SqlParser upper = SqlParser.Parse("SELECT UPPER(a) u, b FROM t ORDER BY UPPER(a) LIMIT 3");
        SqlRewriteRule rule = SqlRewriteRule.create(plan(upper, null, OperationRank.SelectListItem, upper.getStatement().getColumns().get(0)));
        assertTrue(rule instanceof AliasReplacingRewriter);
        assertEquals("SELECT [a], [b] FROM [t]", rule.getStatement(null).toString());
    }

    /**
     * A select-list formula over aggregates, on a source that resolves the functions, is sent as
     * its plain columns and its aggregates; the engine computes it and its ORDER BY. A formula
     * without an aggregate is not this rule's.
     */
    @Test
    void aliasReplacementSendsTheAggregatesOfAFormula() throws Exception {
        ConnectionSettings source = new CsvConnectionOptions(new Hashtable<Object, Object>(), null);
        source.getDbOptions().config(DbOptions.SourceResolvesFunctions, "FullFunction");
        SqlParser parser = SqlParser.Parse("SELECT k, COALESCE(SUM(v), w) AS s FROM t GROUP BY k, w ORDER BY COALESCE(SUM(v), w)");
        QueryPushdownPlanner planner = plan(source, parser, null, OperationRank.SelectListItem, parser.getStatement().getColumns().get(1));
        assertEquals("SELECT [k], [w], SUM([v]) FROM [t] GROUP BY [k], [w]", new AliasReplacementRule(planner).getStatement(null).toString());
        SqlParser plain = SqlParser.Parse("SELECT k, UPPER(k) AS u FROM t ORDER BY UPPER(k)");
        assertNull(new AliasReplacementRule(plan(source, plain, null, OperationRank.SelectListItem, plain.getStatement().getColumns().get(1))).getStatement(null));
    }
}
