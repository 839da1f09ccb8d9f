package CalvoRio;

/**
 * The session a ReceiveManager serves: it is told when a group's queue changes, and keeps a log.
 */
interface ProtocolSession {
  /**
   * Told the group, whether the change came from the timer, and how many messages now wait.
   */
  interface ReceiveListener {
    void queueChanged(int group, boolean timerOut, int pending);
  }

  ReceiveListener getReceiveListener();

  void log(String text);
}
