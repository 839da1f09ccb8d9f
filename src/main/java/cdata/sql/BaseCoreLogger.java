package cdata.sql;

import CalvoRio.LogCategory;
import CalvoRio.StringUtil2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Logger base that filters entries by verbosity and by a module set, leaving the on/off switch
 * (isActive) and the output (writeLine) to subclasses.
 */
public abstract class BaseCoreLogger implements ILogger {
	
	/* Maximum number of bytes written in one hex dump log entry. */
	protected static final int MAX_CHUNK_SIZE = 4096;
	protected static final char[] HEX_DIGITS = new char[] {'0','1','2', '3','4','5','6','7','8', '9','A','B','C','D','E','F'};

	public static final String NO_CONNECTION_ID = "NO_ID";
	
	public int verbosity;
	public HashMap<String, String> modules;
	protected final String connectionId;
	protected String[] defaultModules;

	public BaseCoreLogger(String connectionId) {
		this.connectionId = connectionId;
	}

	/**
	 * Parses a semicolon-separated module list into the modules map. Entries starting with '-' are
	 * exclusions, and a leading '+' is optional. DEFAULT, or a list holding only exclusions,
	 * starts from every available module. For example, "-Foo" alone gives all available modules
	 * except those matching Foo.
	 */
	public void setModules(String modules) {
		String[] tempModuleList = StringUtil2.split(modules, true, ';');

		ArrayList essentials = new ArrayList();
		ArrayList excludeModuleList = new ArrayList();
		boolean includeModulesFound = false;

		for (int i = 0; i < tempModuleList.length; i++) {
			String item = tempModuleList[i];

			item = item.trim();
			
			if (item.startsWith("-")) {
				// Exclude modules are the exceptions that should not be included when wildcards are used.
				String tmp = item.substring(1); // remove the '-'
				if (tmp.length() > 0) {
					excludeModuleList.add(tmp);
				}
			
			} else {
				if (item.startsWith("+")) {
					item = item.substring(1);
				}
				
				if (StringUtil2.equalsIgnoreCase(item, "DEFAULT")) {
					includeModulesFound = true;
				} else if (item.length() > 0) {
					essentials.add(item);
				}
			}
		}

		// With only exclusions there is nothing to subtract from, so the set starts from
		// everything.
		if (essentials.size() == 0 && excludeModuleList.size() > 0) {
			includeModulesFound = true;
		}
		
		String[] availModules;
		// Subclasses can narrow the names that wildcards and DEFAULT expand to by setting
		// defaultModules.
		if (defaultModules != null && defaultModules.length > 0) {
			availModules = defaultModules;
		} else {
			availModules = LogCategory.allNames();
		}

		if (includeModulesFound) {
			for (int i = 0; i < availModules.length; i++) {
				String currentName = availModules[i];
				essentials.add(currentName);
			}

		} else {
			ArrayList expandedNames = new ArrayList();

			for (int i = 0; i < essentials.size(); i++) {
				String item = (String) essentials.get(i);
				String[] expanded = matchModules(item, availModules);
				for (int j = 0; j < expanded.length; j++) {
					expandedNames.add(expanded[j]);
				}
			}
			// Names that match no available module drop out here, because only expanded names are
			// kept.
			essentials = expandedNames;
		}
		
		// expand the excluded module names
		ArrayList expandedExclude = new ArrayList();
		for (int i = 0; i < excludeModuleList.size(); i++) {
			String item = (String) excludeModuleList.get(i);
			String[] expanded = matchModules(item, availModules);
			for (int j = 0; j < expanded.length; j++) {
				expandedExclude.add(expanded[j]);
			}
		}
		
		// Exclusion wins over inclusion, compared case-insensitively.
		ArrayList includeModules = new ArrayList();
		for (int i = 0; i < essentials.size(); i++) {
			String item = (String) essentials.get(i);
			boolean excludeSet = false;
			for (int j = 0; j < expandedExclude.size(); j++) {
				String exclude = (String) expandedExclude.get(j);
				if (StringUtil2.equalsIgnoreCase(item, exclude)) {
					excludeSet = true;
					break;
				}
			}
			if (!excludeSet) {
				includeModules.add(item);
			}
		}
		
		// The map is replaced whole. If nothing survives, it stays empty, and isEnabled treats an
		// empty map as "allow all".
		this.modules = new HashMap<>();
		for (int i = 0; i < includeModules.size(); i++) {
			String item = (String) includeModules.get(i);
			this.modules.put(StringUtil2.toLookupKey(item), item);
		}
	}

	/**
	 * A null or empty item matches nothing. A name containing '.' is returned as given, without
	 * checking it against availModules. Any other item is compared against each available name
	 * with StringUtil2.matches.
	 */
	private static String[] matchModules(String item, String[] availModules) {
		if (StringUtil2.isNullOrEmpty(item) ) {
			return new String[0];
		} else if (item.indexOf(".") != -1) {
			// a qualified name is taken as it is
			return new String[] { item };
		}

		ArrayList matches = new ArrayList();

		for (int i = 0; i < availModules.length; i++) {
			String currentName = availModules[i];
			if (StringUtil2.matches(currentName, item, true)) {
				matches.add(currentName);
			}
		}

		return (String[]) matches.toArray(new String[0]);
	}

	public int getVerbosity() {
		return this.verbosity;
	}

	/**
	 * The cheap checks come first: verbosity, then isActive. A null category bypasses module
	 * filtering.
	 */
	public boolean isEnabled(int level, ILogModule category) {
		if (level > this.verbosity) {
			return false;
		}

		if (!isActive()) {
			return false;
		}

		if (category == null) {
			// no category specified so cannot filter
			return true;	
		}

		boolean ret = false;
		if (this.modules == null || this.modules.size() == 0) { // no modules specified => allow all
			ret = true;
		} else {
			ret = this.modules.containsKey(category.lookupName());
		}
		
		return ret;
	}

	/**
	 * The supplier is called only after the enabled check, so a message is never built for a
	 * disabled level. Exceptions, including those thrown by the supplier, are swallowed.
	 */
	public void log(int level, ILogModule category, ILogMessageSupplier supplier) {
		try {
			if (supplier == null) {
				return;
			}

			if (!isEnabled(level, category)) {
				return;
			}

			String str = supplier.get();
			StringBuilder msg = new StringBuilder();
			writePrefix(msg);
			if (category != null) {
				category = addConnectionId(category);
				category.build(msg);
			}

			msg.append(str);
			String output = msg.toString();
			writeLine(level, output);
			
		} catch (Exception ignore) {
			// logging failures are ignored
		}
		return;
	}

	public void log(int level, ILogModule category, String formattedString, Object... arg) {

		if (!isEnabled(level, category)) {
			return;
		}

		try {
			boolean isSpecified = category != null;
			boolean hasFormatArgument = arg != null && arg.length > 0;
			StringBuilder msg = new StringBuilder();
			writePrefix(msg);
			if (isSpecified) {
				category = addConnectionId(category);
				category.build(msg);
			}

			if (hasFormatArgument) {
				msg.append(StringUtil2.format(formattedString, true, arg));
			} else {
				msg.append(formattedString);
			}

			String output = msg.toString();
			writeLine(level, output);

		} catch (Exception ignore) {
			// logging failures are ignored
		}
	}

	/**
	 * Logs the bytes as hex, 16 per line, as one or more entries of at most MAX_CHUNK_SIZE bytes.
	 * Starting at offset 0, 10000 bytes give entries of 4096, 4096 and 1808 bytes.
	 */
	public void log(int level, ILogModule category, byte[] data, int offset, int length) {

		if (!isEnabled(level, category)) {
			return;
		}

		try {
			// The log message will contain the data in hex.
			// In order to avoid log buffer grows very large, we break the data into chunks of 4096 bytes.
			// Each line contains 16 byte of data.

			/*
			 * Log message use the following format: <nl> xx xx xx xx \r\n ... \r\n xx xx xx \r\n
			 */
			
			StringBuilder msg = new StringBuilder();
			writePrefix(msg);
			msg.append("\r\n"); // always start the hex dump on new-line

			boolean continuedLogEntry = true;
			int i = offset;
			// The loop stops after length bytes from offset.
			while (i < offset + length) {
				int len = 1;

				// len starts at 1 and the test is <=, so a chunk holds exactly MAX_CHUNK_SIZE
				// bytes.
				while (i < offset + length && len <= MAX_CHUNK_SIZE) {
					byte b = data[i++];

					//
					// extract the high/low-nibble
					//
					msg.append(HEX_DIGITS[(b >> 4) & 0xf]);
					msg.append(HEX_DIGITS[(b) & 0xf]);
					msg.append(" ");

					if (len % 16 == 0) {
						msg.append("\r\n");
					}

					len++;
				}

				// Each chunk goes through the string overload, which checks isEnabled again and
				// writes its own prefix.
				this.log(level, category, msg.toString());
				msg.setLength(0);
				msg.append("\r\n"); // the next chunk starts on a new line

				// mark the following chunks as continued
				if (continuedLogEntry && category != null) {
					// The suffix is added only once, because continuedLogEntry is false after the
					// first chunk.
					category = category.withCode(category.code() + " (Continued)");
				}

				continuedLogEntry = false;
			}
		} catch (Exception e) {
			// logging failures are ignored
		}

		return;
	}

	/**
	 * Level 0 skips the enabled check, so such errors are logged at any verbosity and regardless
	 * of module.
	 */
	public void log(int level, ILogModule category, Throwable e) {
		if (level != 0 && !isEnabled(level, category)) {
			return;
		}

		if (e == null) {
			return;
		}

		try {
			String message = e.getClass().getName();
			// The entry contains the message, then the class name, then the innermost cause,
			// separated by CRLF; a DriverException's entry is its formatted records, at level 0.
			message = StringUtil2.getMessage(e) + "\r\n" + message + "\r\n" + formatRootCause(e);
			if (e instanceof DriverException) {
				message = ((DriverException) e).format(true);
				level = 0;
			}
			StringBuilder msg = new StringBuilder();
			writePrefix(msg);
			if (category != null) {
				category = addConnectionId(category);
				category.build(msg);
			}
			msg.append(message);
			writeLine(level, msg.toString());

		} catch (Exception ignore) {
			// logging failures are ignored
		}
	}

	/**
	 * Callback supplied by the subclass that determines whether writing to the log is enabled or not.
	 */
	
	public abstract boolean isActive();

	/**
	 * Writes the message header. The default writes nothing.
	 * 
	 * @param buffer
	 *            The header is written to this buffer.
	 */
	public void writePrefix(StringBuilder buffer) {
	}

	/**
	 * Writes a finished log line.
	 * 
	 * @param severity
	 * @param message
	 */
	public abstract void writeLine(int severity, String message);

	
	/**
	 * Tags the category with this logger's connection id only when it has none and the id is not
	 * NO_CONNECTION_ID. connectionId must be non-null, or equals throws.
	 */
	public ILogModule addConnectionId(ILogModule category) {
		if (category.connId() == null && !connectionId.equals(BaseCoreLogger.NO_CONNECTION_ID)) {
			category = category.withConnId(this.connectionId);
		}
		return category;
	}
	
	protected String formatRootCause(Throwable error) {
		Throwable throwable = error;
		
		// Walks getCause to the end of the chain, so only the deepest cause is formatted.
		while (throwable.getCause() != null) {
			throwable = throwable.getCause();
		}
		
		return StringUtil2.formatThrowable(throwable);
	}

}
