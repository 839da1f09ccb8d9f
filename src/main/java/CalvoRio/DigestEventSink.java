package CalvoRio;

/** Listener a DigestHelper forwards its engine's progress and status events to. */
public interface DigestEventSink {
  void notifyProgress(int percent, String message);

  void notifyStatus(long seq, int messageID);
}
