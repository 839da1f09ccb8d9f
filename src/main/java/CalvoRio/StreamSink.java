/*
 * Data sink that also takes per-column output as streams, byte ranges or single values.
 */
package CalvoRio;

import java.io.OutputStream;

interface StreamSink extends DataSink {

	OutputStream openStream(int col, boolean binary);
	void write(int col, byte[] b, int off, int len);
	void writeValue(int col, int b);
	boolean isOpen(int col);

}
