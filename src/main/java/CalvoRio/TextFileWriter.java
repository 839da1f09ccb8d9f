/*
 * Wraps a FileWriterEngine behind a public API of mode, end-of-line, header, separator and similar
 * settings plus load, save, write and line operations. Each operation forwards to the engine and
 * rethrows its ConfigException as WrappedException, which these methods throw without declaring
 * it. The writer is also the engine's WriterCallback and forwards message, data and entry events
 * to the listener set at construction or through setListener. Enumerated settings are plain ints,
 * with name accessors that translate them case-insensitively.
 */
package CalvoRio;

import java.io.InputStream;
import java.io.OutputStream;

public class TextFileWriter implements WriterCallback {

	// mode types
	public static final int MODE_CREATE = 0;
	/**
	 * MODE_CREATE to MODE_APPEND, 0 to 2, are the only values getModeName and setModeName
	 * translate.
	 */
	public static final int MODE_OVERWRITE = 1;
	public static final int MODE_APPEND = 2;

	// eol types
	public static final int EOL_NONE = 0;
	/**
	 * EOL_NONE to EOL_CRLF, 0 to 3, are the only values getEolName and setEolName translate.
	 */
	public static final int EOL_CR = 1;
	public static final int EOL_LF = 2;
	public static final int EOL_CRLF = 3;

	/*
	 * wrapped engine
	 */
	private FileWriterEngine engine = null;

	/*
	 * results listener
	 */
	private WriterListener listener = null;

	/**
	 * With no listener, every callback from the engine is dropped.
	 */
	public TextFileWriter() {
		this(null);
	}

	/**
	 * constructor
	 * 
	 */
	public TextFileWriter(WriterListener listener) {
		// A null subClass makes the constructor pass this writer as the engine's second argument
		// as well.
		this(listener, null);
	}

	/**
	 * constructor
	 * 
	 */
	public TextFileWriter(WriterListener listener, Object subClass) {

		// remember the results collector
		this.listener = listener;

		// initialization
		try {
			// create engine with writer callback
			this.engine = new FileWriterEngine(this, (subClass == null) ? this : subClass);
			// The flag is true only while the defaults below are applied and is cleared once the
			// constructor is past them.
			this.engine.delayedOpen = true;

			// default values
			this.engine.setEnabled(false);
			// Defaults are disabled, CREATE mode and an empty header. A ConfigException while
			// applying them is swallowed, leaving the later defaults unset.
			this.engine.setMode(MODE_CREATE);
			this.engine.setHeader("");

		} catch (ConfigException cex) {
		}

		// clear the delayed open flag on the engine
		this.engine.delayedOpen = false;
	}

	/**
	 * The engine keeps calling this writer, so a new listener receives the very next callback.
	 */
	public void setListener(WriterListener listener) {
		this.listener = listener;
	}

	/**
	 * The value comes straight from the engine without a range check; only getModeName rejects
	 * unknown values.
	 */
	public int getMode() {
		return engine.getMode();
	}

	/**
	 * Maps the engine's int mode to a name, e.g. 2 gives APPEND, while an out-of-range value such
	 * as 5 throws WrappedException around a ConfigException.
	 */
	public String getModeName() {

		try {
			int mode = getMode();
			switch (mode) {
			case MODE_CREATE:
				return "CREATE";
			case MODE_OVERWRITE:
				return "OVERWRITE";
			case MODE_APPEND:
				return "APPEND";
			default:
				throw new ConfigException("The Enum value '" + mode + "' is invalid.");
			}
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setMode(int mode) {
		try {
			engine.setMode(mode);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setModeName(String mode) {

		// Names match case-insensitively, so append selects MODE_APPEND; null and unknown names
		// throw WrappedException before the engine is touched.
		try {

			// null is not a valid name
			if (mode == null)
				throw new ConfigException("The Enum string value can't be null.");

			// check value
			if (mode.equalsIgnoreCase("CREATE")) {
				setMode(MODE_CREATE);
			} else if (mode.equalsIgnoreCase("OVERWRITE")) {
				setMode(MODE_OVERWRITE);
			} else if (mode.equalsIgnoreCase("APPEND")) {
				setMode(MODE_APPEND);
			} else {
				throw new ConfigException("The Enum string value '" + mode + "' is invalid.");
			}
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public byte[] getBuffer() {
		return engine.getBuffer();
	}

	public String getHeader() {
		return engine.getHeader();
	}

	public void setHeader(String header) {
		try {
			engine.setHeader(header);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public int getEolMode() {
		return engine.getEolMode();
	}

	/**
	 * Same mapping as getModeName for end-of-line values: 3 gives CRLF, and anything outside 0 to
	 * 3 throws WrappedException.
	 */
	public String getEolName() {

		try {
			int eol = getEolMode();
			switch (eol) {
			case EOL_NONE:
				return "NONE";
			case EOL_CR:
				return "CR";
			case EOL_LF:
				return "LF";
			case EOL_CRLF:
				return "CRLF";
			default:
				throw new ConfigException("The Enum value '" + eol + "' is invalid.");
			}
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setEolMode(int mode) {
		try {
			engine.setEolMode(mode);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setEolName(String eol) {

		// For example, crlf selects EOL_CRLF; null or an unrecognized name throws WrappedException
		// without changing the engine.
		try {

			// null is not a valid name
			if (eol == null)
				throw new ConfigException("The Enum string value can't be null.");

			// check value
			if (eol.equalsIgnoreCase("NONE")) {
				setEolMode(EOL_NONE);
			} else if (eol.equalsIgnoreCase("CR")) {
				setEolMode(EOL_CR);
			} else if (eol.equalsIgnoreCase("LF")) {
				setEolMode(EOL_LF);
			} else if (eol.equalsIgnoreCase("CRLF")) {
				setEolMode(EOL_CRLF);
			} else {
				throw new ConfigException("The Enum string value '" + eol + "' is invalid.");
			}
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setValue(String name, String value) {
		try {
			engine.setValue(name, value);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public String getValue(String name) {
		try {
			return engine.getValue(name);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void reset() {
		try {
			engine.reset();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void rewind() {
		try {
			engine.rewind();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void trim() {
		try {
			engine.trim();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public String readLine() {
		try {
			return engine.readLine();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void flush() {
		try {
			engine.flush();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void compact() {
		try {
			engine.compact();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void pack() {
		try {
			engine.pack();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setPath(String path) {
		try {
			engine.setPath(path);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void load(InputStream buffer) {
		try {
			engine.load(buffer);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	/**
	 * No check on the order of beginWrite and endWrite calls is made here; both go straight to the
	 * engine.
	 */
	public void beginWrite() {
		try {
			engine.beginWrite();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void endWrite() {
		try {
			engine.endWrite();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void save(OutputStream buffer) {
		try {
			engine.save(buffer);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void writeHeader() {
		try {
			engine.writeHeader();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void writeFooter() {
		try {
			engine.writeFooter();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void skipLine() {
		try {
			engine.skipLine();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void dispose() {
		try {
			engine.dispose();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setSeparator(String sep) {
		try {
			engine.setSeparator(sep);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setQuote(String quote) {
		try {
			engine.setQuote(quote);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setEscape(String escape) {
		try {
			engine.setEscape(escape);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setComment(String comment) {
		try {
			engine.setComment(comment);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void setNullValue(String nullValue) {
		try {
			engine.setNullValue(nullValue);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	/**
	 * Sets the encoding.
	 * 
	 * @param encoding
	 *            is the encoding name.
	 */
	public void setEncoding(String encoding) {
		try {
			engine.setEncoding(encoding);
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	public void close() {
		try {
			// Unlike the other methods, close checks for a missing engine and then does nothing.
			if (engine != null)
				engine.close();
		} catch (ConfigException cex) {
			throw new WrappedException(cex);
		}
	}

	// message callback
	@Override
	public void onMessage(int code, String text) {
		// Events are forwarded only while a listener is set.
		if (listener != null)
			listener.onMessage(code, text);
	}

	// binary data callback
	@Override
	public void onData(byte[] buffer) {
		if (listener != null)
			listener.onData(buffer);
	}

	// entry callback
	@Override
	public void onEntry(int type, String name, int size, String value, String mode, String modified, int attributes) {
		// Entry details are handed to the listener unchanged, in the same argument order.
		if (listener != null)
			listener.onEntry(type, name, size, value, mode, modified, attributes);
	}
}
