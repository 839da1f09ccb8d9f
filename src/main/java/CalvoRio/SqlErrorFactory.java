/*
 * ErrorFactory under the name the row readers use.
 */
package CalvoRio;

public class SqlErrorFactory extends ErrorFactory {
}
