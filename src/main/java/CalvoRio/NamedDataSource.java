/*
 * Data source definition made from a name and parameters, with null as its first base argument.
 */
package CalvoRio;

final class NamedDataSource extends DataSourceDefinition {

	public NamedDataSource(String name, DataSourceParams params)
	{
		super(null, name, params);
	}

}
