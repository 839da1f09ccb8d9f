/*
 * Groups four separate Buffer instances, each created fresh per BufferSet and exposed as public
 * fields.
 */
package CalvoRio;

class BufferSet {
  public Buffer inputBuffer = new Buffer();
  public Buffer outputBuffer = new Buffer();
  public Buffer errorBuffer = new Buffer();
  public Buffer controlBuffer = new Buffer();
}
