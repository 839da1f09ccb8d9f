/*
 * Plain mutable holder for a key string and a value string.
 */
package CalvoRio;

class StringPair {
	public String key;
	public String value;
}
