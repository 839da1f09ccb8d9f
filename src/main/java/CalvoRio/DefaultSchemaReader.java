/*
 * Builds a DefaultReader from defaultValue and adds no behavior of its own.
 */
package CalvoRio;

class DefaultSchemaReader extends DefaultReader {

	public DefaultSchemaReader() {
		super(defaultValue);
	}

}
