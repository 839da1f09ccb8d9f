/*
 * Parses and rebuilds EXPLAIN statements. Options come either in parentheses or bare: ANALYZE,
 * FORMAT, FileName, EmulatedRowCount, and dialect-specific ones through an overridable hook. They
 * are followed by the query to explain, which is parsed separately into its own SqlParser with the
 * same dialect. ANALYZE is kept as a boolean, and every other option is kept as a string in a
 * hashtable that getSetting searches ignoring case. toString writes the options back in a fixed
 * order and then appends the inner statement's text.
 */
package cdata.sql;

import java.util.Enumeration;
import java.util.Hashtable;

public class SqlExplainStatement extends SqlStatement {
	/**
	 * The option names are matched ignoring case during parsing, and toString writes them back
	 * with this spelling.
	 */
	public static final String OPTION_FORMAT = "FORMAT";
	public static final String OPTION_ANALYZE = "ANALYZE";
	public static final String OPTION_ROW_COUNT = "EmulatedRowCount";
	public static final String OPTION_FILE_NAME = "FileName";
	/**
	 * The only accepted FORMAT values; input is lowercased before it is compared with them.
	 */
	public static final String FORMAT_JSON = "json";
	public static final String FORMAT_XML = "xml";
	public static final String FORMAT_TEXT = "text";
	public static final String FORMAT_HTML = "html";
	public static final String DEFAULT_FORMAT = FORMAT_TEXT;

	public SqlExplainStatement(SqlTokenizer in, Dialect dialect)
			throws Exception {
		super(dialect);
		in.NextToken(); //explain
		analyze = false;

		// Check for optional parentheses
		SqlToken nextToken = in.LookaheadToken2();
		// Only an unquoted "(" opens an option list, so a quoted "(" is left as part of the query.
		boolean hasParens = !nextToken.IsEmpty() && !nextToken.WasQuoted && nextToken.equals("(");
		if (hasParens) {
			in.NextToken(); // consume '('
		}

		// Without parentheses, option parsing stops at the first unrecognised word, which starts
		// the query. For "EXPLAIN ANALYZE SELECT 1", ANALYZE is consumed and parsing stops at
		// SELECT.
		parseOptions(in, hasParens);

		if (hasParens) {
			in.EnsureNextToken(")");
		}

		// Consume query text
		int startPos = in.currentPosition();
		while (!in.EOF() && !in.LookaheadToken2().IsEmpty()) {
			in.NextToken();
		}
		String queryText = in.getInputText().substring(startPos, in.currentPosition());

		if (queryText == null || queryText.trim().length() == 0) {
			throw in.MalformedSql("EXPLAIN statement requires query to explain");
		}

		targetQuery = SqlParser.Parse(queryText, dialect);
		// This runs after the query tokens have been consumed, so it only picks up comments that
		// remain from the current tokenizer position onward.
		skipLeadingComments(in);
	}

	private void skipLeadingComments(SqlTokenizer in)
			throws Exception {
		String inputText = in.getInputText();
		int position = in.currentPosition();
		int inputLength = inputText.length();

		while (position < inputLength) {
			while (position < inputLength && Character.isWhitespace(inputText.charAt(position))) {
				position++;
			}

			// With fewer than two characters left, no comment marker can start, so the scan ends.
			if (position + 1 >= inputLength) {
				break;
			}

			char current = inputText.charAt(position);
			char next = inputText.charAt(position + 1);

			if (current == '-' && next == '-' || current == '/' && next == '/') {
				int commentStart = position + 2;
				int commentEnd = commentStart;
				while (commentEnd < inputLength) {
					char ch = inputText.charAt(commentEnd);
					if (ch == '\r' || ch == '\n') {
						break;
					}
					commentEnd++;
				}
				getComments().add(inputText.substring(commentStart, commentEnd));
				position = commentEnd;
			} else if (current == '/' && next == '*') {
				int commentStart = position + 2;
				int commentEnd = inputText.indexOf("*/", commentStart);
				if (commentEnd < 0) {
					throw in.MalformedSql("Expected end of comment");
				}
				getComments().add(inputText.substring(commentStart, commentEnd));
				position = commentEnd + 2;
			} else {
				break;
			}
		}

		in.Backtrack(position);
	}

	/**
	 * Commas are skipped, so "(ANALYZE, FORMAT=json)" and "(ANALYZE FORMAT=json)" parse the same
	 * way. Inside parentheses, a quoted or unknown word is an error. Without parentheses, either
	 * one ends the option list and is left for the query.
	 */
	private void parseOptions(SqlTokenizer in, boolean hasParens) throws Exception {
		while (true) {
			SqlToken token = in.LookaheadToken2();
			if (token.IsEmpty()) {
				break;
			}

			// If we have parentheses and hit closing paren, stop
			if (hasParens && token.equals(")")) {
				break;
			}

			// Skip commas
			if (token.equals(",")) {
				in.NextToken();
				continue;
			}

			if (token.WasQuoted) {
				// Stop option parsing
				if (hasParens) {
					throw in.MalformedSql("Unknown EXPLAIN option: " + token.Value);
				}
				break;
			}

			String optionName = token.Value;
			if (!applyOption(in, optionName)) {
				if (hasParens) {
					throw in.MalformedSql("Unknown EXPLAIN option: " + optionName);
				}
				break;
			}
		}
	}

	/**
	 * Returns true only after consuming a whole option, and false with the token left unread. A
	 * repeated option is rejected, ANALYZE through its flag and the others through getSetting,
	 * which ignores case. So "format=json, FORMAT=xml" fails.
	 */
	private boolean applyOption(SqlTokenizer in, String optionName) throws Exception {
		if (OPTION_ANALYZE.equalsIgnoreCase(optionName)) {
			if (analyze) {
				throw in.MalformedSql("Duplicate EXPLAIN option: " + OPTION_ANALYZE);
			}
			// consume ANALYZE keyword
			in.NextToken();
			analyze = true;
			return true;
		}

		if (OPTION_FORMAT.equalsIgnoreCase(optionName)) {
			if (getSetting(OPTION_FORMAT) != null) {
				throw in.MalformedSql("Duplicate EXPLAIN option: " + OPTION_FORMAT);
			}
			parseFormatOption(in);
			return true;
		}

		if (OPTION_FILE_NAME.equalsIgnoreCase(optionName) || OPTION_ROW_COUNT.equalsIgnoreCase(optionName)) {
			if (getSetting(optionName) != null) {
				throw in.MalformedSql("Duplicate EXPLAIN option: " + optionName);
			}
			parseValueOption(in, optionName);
			return true;
		}

		// Options this class does not know are offered to the dialect hook before being treated as
		// unknown.
		return parseDialectOption(in, optionName);
	}

	/**
	 * Recognises nothing by default. An override that returns true must consume the option's
	 * tokens, or parseOptions would loop on the same token.
	 */
	protected boolean parseDialectOption(SqlTokenizer in, String optionName) throws Exception {
		return false;
	}

	/**
	 * Requires "=" and one value token. The value is stored lowercased, so FORMAT=JSON is saved as
	 * "json".
	 */
	private void parseFormatOption(SqlTokenizer in) throws Exception {
		in.NextToken(); //format
		in.EnsureNextToken("=");
		SqlToken formatToken = in.NextToken();
		if (formatToken.IsEmpty()) {
			throw in.MalformedSql("FORMAT requires a format type (xml or json)");
		}
		String format = formatToken.Value.toLowerCase();
		if (!FORMAT_JSON.equals(format) && !FORMAT_XML.equals(format) && !FORMAT_TEXT.equals(format) && !FORMAT_HTML.equals(format)) {
			throw in.MalformedSql("Unknown EXPLAIN format: " + formatToken.Value + ". Supported formats: " + FORMAT_XML + ", " + FORMAT_JSON + ", " + FORMAT_TEXT + ", " + FORMAT_HTML);
		}
		settings.put(OPTION_FORMAT, format);
	}

	/**
	 * The value token's text is stored as-is, under the option name as the user typed it, such as
	 * "filename".
	 */
	private void parseValueOption(SqlTokenizer in, String optionName) throws Exception {
		in.NextToken(); //option name
		in.EnsureNextToken("=");
		SqlToken valueToken = in.NextToken();
		if (valueToken.IsEmpty()) {
			throw in.MalformedSql("Expected value after '=' in EXPLAIN option '" + optionName + "'");
		}
		settings.put(optionName, valueToken.Value);
	}

	private SqlParser targetQuery;
	private boolean analyze;
	/**
	 * Holds FORMAT and every valued option; ANALYZE is never stored here.
	 */
	private Hashtable<String, String> settings = new Hashtable<String, String>();

	public SqlExplainStatement(SqlParser targetQuery, String format, Dialect dialect) {
		super(dialect);
		this.targetQuery = targetQuery;
		setFormat(format);
		analyze = false;
	}

	/**
	 * A non-null table passed in is used itself, not copied, and a non-null format is then written
	 * into it under FORMAT.
	 */
	public SqlExplainStatement(SqlParser targetQuery, String format, Hashtable<String, String> settings, Dialect dialect) {
		super(dialect);
		this.targetQuery = targetQuery;
		if (settings != null) {
			this.settings = settings;
		}
		setFormat(format);
		analyze = false;
	}

	public SqlExplainStatement(SqlParser targetQuery, String format, boolean analyze, Hashtable<String, String> settings, Dialect dialect) {
		super(dialect);
		this.targetQuery = targetQuery;
		if (settings != null) {
			this.settings = settings;
		}
		setFormat(format);
		this.analyze = analyze;
	}

	/**
	 * A null format leaves any existing FORMAT entry in place, and getFormat then falls back to
	 * text.
	 */
	private void setFormat(String format) {
		if (format == null) {
			return;
		}
		settings.put(OPTION_FORMAT, format.toLowerCase());
	}

	/**
	 * Used only by clone; settings starts as a new empty table and analyze starts as false.
	 */
	private SqlExplainStatement(Dialect dialect) {
		super(dialect);
	}

	public SqlParser getTargetQuery() {
		return targetQuery;
	}

	public String getFormat() {
		String format = getSetting(OPTION_FORMAT);
		return format != null ? format : DEFAULT_FORMAT;
	}

	public boolean isAnalyze() {
		return analyze;
	}

	/**
	 * Tries an exact key first and then scans the keys ignoring case. If several keys differ only
	 * in case, the first one in enumeration order wins.
	 */
	public String getSetting(String name) {
		if (settings == null || name == null) return null;
		String value = settings.get(name);
		if (value != null) return value;
		for (Enumeration e = settings.keys(); e.hasMoreElements();) {
			String key = e.nextElement().toString();
			if (name.equalsIgnoreCase(key)) {
				return settings.get(key);
			}
		}
		return null;
	}

	public Hashtable<String, String> getSettings() {
		return settings;
	}

	@Override
	public void accept(ISqlQueryVisitor visitor) throws Exception {
	}

	@Override
	public Object clone() {
		SqlExplainStatement clonedStatement = new SqlExplainStatement(null);
		clonedStatement.copyFrom(this);
		return clonedStatement;
	}

	@Override
	protected void copyFrom(SqlStatement clone) {
		super.copyFrom(clone);
		SqlExplainStatement s = (SqlExplainStatement) clone;
		// The target query and the settings table are cloned rather than shared. A source with
		// null settings leaves the clone's fresh empty table in place.
		targetQuery = (s.targetQuery != null) ? (SqlParser) s.targetQuery.clone() : null;
		analyze = s.analyze;
		if (s.settings != null) {
			settings = (Hashtable<String, String>) s.settings.clone();
		}
	}

	/**
	 * Parentheses are written only for ANALYZE, a format other than text, or settings beyond
	 * FORMAT. With settings {FORMAT=text} and no ANALYZE the result is "EXPLAIN " plus the query,
	 * while {FORMAT=json} gives "EXPLAIN (FORMAT=json) ...". Options are separated by spaces:
	 * ANALYZE first, then FileName in single quotes, FORMAT, EmulatedRowCount, and then the
	 * remaining keys in hashtable enumeration order.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		sb.append("EXPLAIN");

		String fileName = getSetting(OPTION_FILE_NAME);
		String rowCount = getSetting(OPTION_ROW_COUNT);
		String format = getSetting(OPTION_FORMAT);
		boolean hasNonDefaultFormat = format != null && !DEFAULT_FORMAT.equals(format);
		// When FORMAT is present it is excluded from the count, so one FORMAT entry alone does not
		// make this true.
		boolean hasExtraSettings = settings != null && settings.size() > (format != null ? 1 : 0);

		if (analyze || hasNonDefaultFormat || hasExtraSettings) {
			sb.append(" (");
			boolean first = true;

			if (analyze) {
				sb.append(OPTION_ANALYZE);
				first = false;
			}

			if (fileName != null) {
				if (!first) sb.append(" ");
				sb.append(OPTION_FILE_NAME).append("='").append(fileName).append("'");
				first = false;
			}

			if (hasNonDefaultFormat) {
				if (!first) sb.append(" ");
				sb.append(OPTION_FORMAT).append("=").append(format);
				first = false;
			}

			if (rowCount != null) {
				if (!first) sb.append(" ");
				sb.append(OPTION_ROW_COUNT).append("=").append(rowCount);
				first = false;
			}

			// All other dialect-specific settings
			if (settings != null) {
				for (Enumeration e = settings.keys(); e.hasMoreElements();) {
					String key = e.nextElement().toString();
					if (!OPTION_FILE_NAME.equalsIgnoreCase(key)
							&& !OPTION_ROW_COUNT.equalsIgnoreCase(key)
							&& !OPTION_FORMAT.equalsIgnoreCase(key)) {
						if (!first) sb.append(" ");
						sb.append(key).append("=").append(settings.get(key));
						first = false;
					}
				}
			}

			sb.append(")");
		}

		// The space is always added, so a missing target query leaves the text ending in "EXPLAIN
		// ".
		sb.append(" ");

		if (targetQuery != null && targetQuery.getStatement() != null) {
			sb.append(targetQuery.getStatement().toString());
		}

		return sb.toString();
	}
}
