package CalvoRio;

import java.util.Hashtable;

/**
 * The connection properties a data source is defined with (providername, connectionstring, ...),
 * by name.
 */
public class DataSourceParams extends Hashtable<String, String> {
}
