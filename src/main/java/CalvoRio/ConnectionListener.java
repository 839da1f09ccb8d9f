/*
 * Callback interface for received data, sent data, and errors with numeric codes.
 */
package CalvoRio;

public abstract interface ConnectionListener
{
  public abstract void onDataReceived(byte[] data);
  
  public abstract void onDataSent(byte[] data);
  
  public abstract void onError(int code, String message);
}
