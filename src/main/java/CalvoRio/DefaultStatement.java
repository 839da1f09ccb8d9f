/*
 * Concrete BaseStatement with no members, so all its behavior comes from BaseStatement.
 */
package CalvoRio;

public class DefaultStatement extends BaseStatement {}
