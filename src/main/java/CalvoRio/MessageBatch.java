package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages taken from a receive queue in one poll, oldest first, and whether the poll came
 * from the timer.
 */
class MessageBatch {
  public final List<ReceivedMessage> messages;
  public final boolean timerOut;

  public MessageBatch(List<ReceivedMessage> messages, boolean timerOut) {
    this.messages = new ArrayList<>(messages);
    this.timerOut = timerOut;
  }
}
