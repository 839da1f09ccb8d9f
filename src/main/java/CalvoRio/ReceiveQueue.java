package CalvoRio;

import java.util.ArrayList;
import java.util.List;

/**
 * One message group's queue: the messages waiting, their count and the earliest deadline among
 * them (0 when none has one).
 */
class ReceiveQueue {
  private final ReceiveManager manager;
  private final List<ReceivedMessage> messages = new ArrayList<>();
  public int pending;
  public long deadline;

  public ReceiveQueue(ReceiveManager manager) {
    this.manager = manager;
  }

  public synchronized void enqueue(ReceivedMessage message) {
    this.messages.add(message);
    update();
  }

  /**
   * Takes every waiting message and empties the queue.
   */
  public synchronized MessageBatch take(boolean timerOut) {
    MessageBatch batch = new MessageBatch(this.messages, timerOut);
    this.messages.clear();
    update();
    return batch;
  }

  /**
   * Puts messages that were taken but not handled back in front of the ones that came since.
   */
  public synchronized void requeue(List<ReceivedMessage> taken) {
    this.messages.addAll(0, taken);
    update();
    this.manager.log("Requeued " + taken.size() + " message(s), " + this.pending + " pending.");
  }

  private void update() {
    this.pending = this.messages.size();
    long min = 0;
    for (ReceivedMessage m : this.messages) {
      if (m.getDeadline() > 0 && (min == 0 || m.getDeadline() < min)) {
        min = m.getDeadline();
      }
    }
    this.deadline = min;
  }
}
