/*
 * Holds one request configuration and a growable list of its entries.
 */
package CalvoRio;

import java.util.Vector;

class RequestBundle
{
	public RequestConfig config = new RequestConfig();
	public Vector<RequestEntry> entries = new Vector<RequestEntry>();
}
