/*
 * Base for data sources, which open connections from a ConnectionRequest, accept named values and
 * functions, and have an initialization step.
 */
package CalvoRio;

import cdata.sql.IFunction;

abstract class AbstractDataSource {

	public abstract DataConnection connect(ConnectionRequest request) throws Exception;

	public abstract void register(String name, DataValue value);

	public abstract void initialize() throws Exception;

	public abstract void addFunction(IFunction func);
}
