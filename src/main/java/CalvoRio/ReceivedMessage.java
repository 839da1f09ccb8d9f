package CalvoRio;

/**
 * A message received for a message group, with the time by which it should be handed on (0 for
 * none).
 */
class ReceivedMessage {
  private final int group;
  private final long deadline;
  private final byte[] data;

  public ReceivedMessage(int group, long deadline, byte[] data) {
    this.group = group;
    this.deadline = deadline;
    this.data = data;
  }

  public int getGroup() {
    return this.group;
  }

  public long getDeadline() {
    return this.deadline;
  }

  public byte[] getData() {
    return this.data;
  }
}
