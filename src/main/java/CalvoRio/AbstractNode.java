package CalvoRio;

/**
 * Base of the SQL-engine nodes that stand for one statement: the node keeps its SqlCommand.
 */
public abstract class AbstractNode {

	protected final SqlCommand sqlCommand;

	protected AbstractNode(SqlCommand sqlCommand) {
		this.sqlCommand = sqlCommand;
	}

}
