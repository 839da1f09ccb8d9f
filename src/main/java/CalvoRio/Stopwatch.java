/*
 * Timer contract where start and stop may throw and elapsedTime reports a long.
 */
package CalvoRio;

public interface Stopwatch {
  
  public void start() throws Exception;
  public void stop() throws Exception;
  public long elapsedTime();

}
