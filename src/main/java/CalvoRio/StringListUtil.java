package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list kept as one string, such as "a, b, c".
 */
public final class StringListUtil {
	private StringListUtil() {
	}

	/**
	 * Splits text at each occurrence of the separator, taken literally. With trim, each item loses
	 * its surrounding blanks; items left empty are dropped. A null text gives null.
	 */
	public static String[] split(String text, boolean trim, String separator) {
		if (text == null) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		int start = 0;
		while (start <= text.length()) {
			int end = text.indexOf(separator, start);
			if (end < 0) {
				end = text.length();
			}
			String item = text.substring(start, end);
			if (trim) {
				item = item.trim();
			}
			if (item.length() > 0) {
				items.add(item);
			}
			start = end + separator.length();
		}
		return items.toArray(new String[items.size()]);
	}
}
