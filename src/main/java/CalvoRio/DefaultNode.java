/*
 * Concrete node with no behaviour of its own beyond `AbstractNode`.
 */
package CalvoRio;

public class DefaultNode extends AbstractNode {

	public DefaultNode() {
		this(null);
	}

	public DefaultNode(SqlCommand sqlCommand) {
		super(sqlCommand);
	}

}
