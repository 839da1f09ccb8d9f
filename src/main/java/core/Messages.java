/*
 * The message helpers of CalvoRio.ErrorMessages under the name the SQL statements use.
 */
package core;

import CalvoRio.ErrorMessages;

public class Messages extends ErrorMessages {
}
