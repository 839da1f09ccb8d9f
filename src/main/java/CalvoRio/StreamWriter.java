/*
 * Extends WriterBase with keyed text writes, boolean and byte writes, and argument-free begin and
 * end methods. The interface does not itself enforce calling those two as a pair.
 */
package CalvoRio;

public abstract interface StreamWriter
  extends WriterBase
{
  public abstract void write(int number, String text);
  
  public abstract void append(int number, String text);
  
  public abstract void write(String first, int number, String second);
  
  public abstract void put(int number, String text);
  
  public abstract void write(int number, String first, String second);
  
  public abstract void write(boolean flag);
  
  public abstract void write(boolean[] flags);
  
  public abstract void begin();
  
  public abstract void end();
  
  public abstract void write(long size, byte[] data);
}
