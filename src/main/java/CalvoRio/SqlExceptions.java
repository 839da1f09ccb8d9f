/*
 * ErrorFactory under the name the LIMIT clause parser uses.
 */
package CalvoRio;

public class SqlExceptions extends ErrorFactory {
}
