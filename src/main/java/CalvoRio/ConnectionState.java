package CalvoRio;

/**
 * Resetting clears the session and empties both record buffers together. For the TLS code the
 * state of one direction also holds its cipher suite and keys; it is active once keys are set.
 */
class ConnectionState
{
  public TlsSession session = new TlsSession();
  public RecordBuffer incoming = new RecordBuffer();
  public RecordBuffer outgoing = new RecordBuffer();
  public CipherSuiteInfo cipherSuite;
  private byte[] writeKey;
  private byte[] readKey;
  private byte[] macKey;
  private byte[] iv;

  public boolean isActive() {
    return this.writeKey != null;
  }

  public void setKeys(byte[] writeKey, byte[] readKey) throws CryptoException {
    this.writeKey = writeKey;
    this.readKey = readKey;
  }

  public void setMacKey(byte[] macKey) throws CryptoException {
    this.macKey = macKey;
  }

  public void setIv(byte[] iv) throws CryptoException {
    this.iv = iv;
  }
  
  public void reset() {
    this.session.reset();
    this.incoming.clear();
    this.outgoing.clear();
  }
}
