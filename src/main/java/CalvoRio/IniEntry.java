package CalvoRio;

/**
 * One line of an INI section: type 0 is a key with its value (null when the line has no
 * separator), 1 a comment and 2 a blank line, whose text is kept in value.
 */
class IniEntry {
	public int type;
	public String key;
	public String value;
}
