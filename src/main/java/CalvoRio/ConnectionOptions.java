/*
 * Declares nothing of its own; all behavior comes from ConnectionOptionsBase.
 */
package CalvoRio;

public class ConnectionOptions
  extends ConnectionOptionsBase {}
