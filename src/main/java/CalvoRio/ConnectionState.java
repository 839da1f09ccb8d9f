package CalvoRio;

/**
 * Resetting clears the session and empties both record buffers together.
 */
class ConnectionState
{
  public TlsSession session = new TlsSession();
  public RecordBuffer incoming = new RecordBuffer();
  public RecordBuffer outgoing = new RecordBuffer();
  
  public void reset() {
    this.session.reset();
    this.incoming.clear();
    this.outgoing.clear();
  }
}
