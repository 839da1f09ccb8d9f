/*
 * Writer contract of write, append and put overloads keyed by an int, text or both. Further forms
 * take boolean flag arrays, byte data and a long size, and the interface itself fixes no call
 * order among them.
 */
package CalvoRio;

public abstract interface ResultWriter2
{
  public abstract void write(int number, String text);
  
  public abstract void append(int number, String text);
  
  public abstract void write(int number);
  
  public abstract void put(int number, String text);
  
  public abstract void write(String first, String second);
  
  public abstract void write(String text, boolean[] flags);
  
  public abstract void write(String first, String second, String third, String fourth, String fifth, boolean flag);
  
  public abstract void write(byte[] data, String first, String second, String third, boolean[] flags);
  
  public abstract void write(String text);
  
  public abstract void append(int number);
  
  public abstract void write(int first, long size, int second, byte[] data);
}
