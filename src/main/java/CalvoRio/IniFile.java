package CalvoRio;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * One section. Entries are kept in file order with type 0 for a key, 1 for a comment and 2 for a
 * blank line. keyIndex maps each lower-cased key to its position in entries and must be updated on
 * every insert and removal.
 */
class IniFile{

	/**
	 * keeps the section header
	 **/
	private String sectionName = null;

	/**
	 * maps lower case keys to their index in the entries vector
	 **/
	private HashMap<String, Integer> keyIndex = new HashMap<String,Integer>();

	/**
	 * to keep ordering
	 **/
	private Vector<IniEntry> entries = new Vector<IniEntry>();

	/**
	 * constructor
	 * 
	 * @param sectionName
	 *            is the section header
	 * 
	 */
	public IniFile(String sectionName) {
		this.sectionName = sectionName;
	}

	/**
	 * get the name of section
	 * 
	 * */
	public String getSectionName() {
		return this.sectionName;
	}

	/**
	 * get keys names in this section that match the filter
	 * 
	 * */
	public Vector<String> findKeys(String filter) {
		Vector<String> keys = new Vector<String>();

		for (int i = 0; i < entries.size(); i++) {
			IniEntry entry = entries.get(i);
			// Only key entries are listed. An empty filter or "*" matches all of them, and both
			// sides are lower-cased, so matching ignores case.
			if (entry.type == 0) {
				if (StringUtil2.isEmpty(filter) || filter.equals("*") || PatternMatcher.matches(entry.key.toLowerCase(), filter.toLowerCase()))
					keys.add(entry.key);
			}
		}

		return keys;
	}

	/**
	 * check if this section has name entry
	 * 
	 * @param key
	 *            is the entry name
	 * */
	public boolean hasKey(String key) {

		// A null key is treated as the empty key.
		if (key == null)
			key = "";

		if (!keyIndex.containsKey(key.toLowerCase()))
			return false;

		return true;
	}

	/**
	 * read the name entry
	 * 
	 * @param key
	 *            is the entry name
	 * */
	public String getValue(String key) {

		if (key == null)
			key = "";

		if (!keyIndex.containsKey(key.toLowerCase()))
			return null;

		IniEntry ent = entries.get(keyIndex.get(key.toLowerCase()).intValue());

		return ent.value;
	}

	/**
	 * set a property, or remove it when the value is null
	 * 
	 */
	public void setValue(String key, String value) {

		if (key == null)
			key = "";

		// if the key does not exist yet
		if (!keyIndex.containsKey(key.toLowerCase())) {
			// nothing to remove
			if (value == null)
				return;

			// add the property
			IniEntry entry = new IniEntry();
			entry.type = 0;
			entry.key = key;
			entry.value = value;

			// skip trailing blank lines
			int idx = entries.size() - 1;
			// New keys go in front of trailing blank lines. Only blanks follow the insertion point
			// and blanks have no index, so no other index needs shifting. With [k1, blank, blank],
			// the new key goes to position 1.
			while (idx >= 0 && entries.get(idx).type == 2)
				idx--;

			// add entry
			keyIndex.put(key.toLowerCase(), new Integer(idx + 1));
			entries.insertElementAt(entry, idx + 1);
			// else if key already exists
		} else {
			// An existing key keeps its original spelling; only the value changes.
			IniEntry entry = null;
			// index of the existing entry
			int index = keyIndex.get(key.toLowerCase()).intValue();

			// null value, remove the key
			if (value == null) {
				// Removal shifts every later index down by one: removing position 2 moves a key at
				// 5 to 4.
				entries.removeElementAt(index);

				// remove the key
				keyIndex.remove(key.toLowerCase());

				// shift down the indexes above the removed entry
				for (Enumeration<String> keys = StringUtil2.keysOf(keyIndex); keys.hasMoreElements(); ) {

					String otherKey = keys.nextElement();
					int otherIndex = keyIndex.get(otherKey).intValue();

					// adjust index of element under the removed entry
					if (otherIndex > index)
						keyIndex.put(otherKey, new Integer(otherIndex - 1));
				}
			} else {
				// get entry from vector
				entry = entries.get(index);
			}

			// set value
			if (value != null)
				entry.value = value;
		}
	}

	/**
	 * add a comment
	 * 
	 */
	public void addComment(String comment) {

		if (comment == null)
			return;

		// Comments are appended at the very end, after any trailing blanks, unlike new keys.
		String val = "; " + comment;

		IniEntry entry = new IniEntry();
		entry.type = 1;
		entry.value = val;

		entries.add(entry);
	}

	/**
	 * get the ini formatted representation of this section
	 * 
	 * 
	 * */
	public String toIniString() {

		StringBuffer buff = new StringBuffer();

		// section header if any
		if (!StringUtil2.isEmpty(this.sectionName))
			buff.append("[").append(this.sectionName).append("]").append(StringUtil2.lineSeparator);

		// entries
		IniEntry entry = null;
		for (int i = 0; i < entries.size(); i++) {
			entry = entries.get(i);

			// based on the type of entry
			switch (entry.type) {
				case 0: {
					// setting property name
					buff.append(IniEscaper.escape(entry.key));

					// append the value
					if (entry.value != null) {

						// A null value writes the key alone; an empty value writes "key =" with
						// nothing after it.
						buff.append(" ").append('=');

						if (entry.value.length() > 0)
							buff.append(" ").append(IniEscaper.escape(entry.value));
					}
					break;
				}
				default: {
					buff.append(entry.value);
				}
			}

			// append a line separator
			buff.append(StringUtil2.lineSeparator);
		}

		// append an empty line if the last line was not blank
		if (entry != null && entry.type != 2)
			buff.append(StringUtil2.lineSeparator);

		// The output ends with a blank line unless the last entry was blank; a section with no
		// entries gets none.
		return buff.toString();
	}

	/**
	 * parse the next line from ini file
	 * 
	 * */
	public void parseLine(String line) {

		// the parsed line to be trimmed
		line = StringUtil2.trim(line);

		IniEntry entry = new IniEntry();

		// if the line is empty
		if (StringUtil2.isEmpty(line)) {
			entry.type = 2;
			entry.value = line;
		}
		// line is comment
		else if (line.startsWith(";") || line.startsWith("#")) {
			entry.type = 1;
			entry.value = line;
		} else {
			entry.type = 0;

			// scanner var to track quoted value
			boolean quoted = false;
			char quoteChar = '"';

			if (line.startsWith("\"") || line.startsWith("'")) {
				quoted = true;
				quoteChar = line.charAt(0);
			}

			// With a leading quote, scanning starts after it. A backslash skips the next
			// character, and the first = or : outside quotes ends the key. In a\=b = c the key
			// part is a\=b and the value part is c.
			int separator = (quoted) ? 1 : 0;

			for (; separator < line.length(); separator++) {
				// get current char
				char ch = line.charAt(separator);

				// if escaping, jump 1 more character
				if (ch == '\\' && separator < line.length() - 1) {
					separator++;
				}
				// check if not escaped and quoted and matches quote char
				// to mark string end
				else if (quoted && ch == quoteChar) {
					quoted = false;
				}
				// check if first time encounter one of assignment operators
				// outside of quotes
				else if (!quoted && (ch == '=' || ch == ':')) {
					break;
				}
			}

			// extract name and check if found name
			entry.key = IniEscaper.unescape(StringUtil2.trim(line.substring(0, separator)));
			// if found separator, search for the value as well
			if (separator < line.length()) {
				// Without a separator the value stays null, and toIniString then writes the key
				// alone.
				entry.value = IniEscaper.unescape(StringUtil2.trim(line.substring(separator + 1)));
			}

			// add key into the index
			keyIndex.put(entry.key.toLowerCase(), Integer.valueOf(entries.size()));
		}

		// The key was indexed with entries.size() before this add, which is the position the entry
		// takes. A repeated key points to the later line.
		entries.add(entry);

	}
}
