package CalvoRio;

/**
 * Callbacks for received bytes, for sent bytes, and for errors carrying a numeric code and a
 * message.
 */
public abstract interface ConnectionListener
{
  public abstract void onDataReceived(byte[] paramArrayOfByte);
  
  public abstract void onDataSent(byte[] paramArrayOfByte);
  
  public abstract void onError(int paramInt, String paramString);
}
