/*
 * Extends SinkBase with three write overloads: one takes two ints and a flag array, the others
 * take strings, ints, a long and a flag.
 */
package CalvoRio;

public abstract interface ResultSink
  extends SinkBase
{
  public abstract void write(int first, int second, boolean[] flags);
  
  public abstract void write(String first, String second, int number, String third, String fourth, String fifth);
  
  public abstract void write(String first, String second, String third, int number, String fourth, String fifth, long size, String sixth, String seventh, String eighth, boolean flag, String ninth);
}
