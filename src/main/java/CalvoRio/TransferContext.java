package CalvoRio;

/**
 * The settings and events of an MLLP transfer: the framing characters (start block 0x0B, end
 * block 0x1C, EOL 0x0D, ACK 0x06, NAK 0x15), whether MLLP release 2 commit acknowledgements are
 * used, and the receive timeout in seconds. The fire and log members are the events; they do
 * nothing here, and a component overrides the ones it reports.
 */
class TransferContext {
  private boolean mllpVersion2;
  private int timeout;

  public byte getStartBlockChar() {
    return 0x0B;
  }

  public byte getEndBlockChar() {
    return 0x1C;
  }

  public byte getEolChar() {
    return 0x0D;
  }

  public byte getAckChar() {
    return 0x06;
  }

  public byte getNakChar() {
    return 0x15;
  }

  public boolean isMllpVersion2() {
    return this.mllpVersion2;
  }

  public void setMllpVersion2(boolean mllpVersion2) {
    this.mllpVersion2 = mllpVersion2;
  }

  public int getTimeout() {
    return this.timeout;
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  public void fireError(String connectionId, int code, String description) {
  }

  public void fireAcknowledgement(String connectionId, boolean positive) {
  }

  public void fireStartTransfer(String connectionId) {
  }

  public void fireTransfer(String connectionId, long bytesTransferred, byte[] text) {
  }

  public void fireEndTransfer(String connectionId) {
  }

  /**
   * commit[0] starts true; a handler sets it false to answer with a NAK.
   */
  public void fireReadyToCommit(String connectionId, boolean[] commit) {
  }

  public void logInfo(String connectionId, String message) {
  }

  public void logDebug(String connectionId, String message) {
  }
}
