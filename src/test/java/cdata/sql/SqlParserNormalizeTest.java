/*
 * Checks the "DummyTable" normalization. A SELECT with no FROM gets a table named "#dummy", while
 * a SELECT that already has a table, or an option with nothing enabled, is left as it is. The
 * static form takes the parser first and the option last; the instance form takes the option
 * first.
 */
package cdata.sql;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/**
 * SqlParser.normalize: the DummyTable normalization the pushdown planner asks for.
 */
class SqlParserNormalizeTest {

    /**
     * An option with the single name "DummyTable" enabled is shared by both tests.
     */
    private static final NormalizationOption DUMMY =
            NormalizationOption.buildNormalizationOption(new String[]{"DummyTable"});

    @Test
    void dummyTableGivesATablelessSelectThePlaceholder() {
        SqlParser parser = SqlParser.Parse("SELECT 1");
        // Normalization changes the parser's statement in place; the result is read back from the
        // same parser.
        SqlParser.normalize(parser, null, DUMMY);
        assertEquals("#dummy", parser.getStatement().getTable().getName());
    }

    @Test
    void tableAndDisabledOptionLeaveTheStatement() {
        SqlParser withTable = SqlParser.Parse("SELECT a FROM t");
        withTable.normalize(DUMMY, null);
        assertEquals("t", withTable.getStatement().getTable().getName());

        SqlParser noTable = SqlParser.Parse("SELECT 1");
        // An option built with nothing set does not add the placeholder, so the FROM-less SELECT
        // still has no table.
        noTable.normalize(new NormalizationOptionBuilder().build(), null);
        assertNull(noTable.getStatement().getTable());
    }
}
