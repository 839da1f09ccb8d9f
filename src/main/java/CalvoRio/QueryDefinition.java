package CalvoRio;

import cdata.sql.IDataStatement;

/**
 * A statement the engine runs as part of another one, such as the query of one table of a
 * decomposed query.
 */
public abstract class QueryDefinition implements IDataStatement {
}
