/*
 * Exercises ReceiveManager as it queues messages per group, tells the session's listener each
 * group's pending count, polls a group's batch, and puts a batch back ahead of newer messages.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ReceiveManagerTest {
  @Test
  void queuesPerGroupPollsAndRestores() {
    List<String> events = new ArrayList<>();
    List<String> log = new ArrayList<>();
    ReceiveManager m = new ReceiveManager(new ProtocolSession() {
      public ReceiveListener getReceiveListener() {
        return (group, timerOut, pending) -> events.add(group + ":" + pending);
      }

      public void log(String text) {
        log.add(text);
      }
    });
    // A deadline of 0 does not count: earliestDeadline is 300, not 0, while group 1 holds this
    // message.
    m.receive(new ReceivedMessage(1, 0, new byte[] { 1 }));
    m.receive(new ReceivedMessage(1, 500, new byte[] { 2 }));
    m.receive(new ReceivedMessage(2, 300, new byte[] { 3 }));
    // Group -1 raises no event, and its deadline of 100 is not taken as the earliest, so it is not
    // queued.
    m.receive(new ReceivedMessage(-1, 100, new byte[] { 4 }));
    assertEquals(List.of("1:1", "1:2", "2:1"), events);
    assertEquals(300, m.earliestDeadline());
    MessageBatch b = m.poll(2, true);
    assertTrue(b.timerOut);
    assertEquals(500, m.earliestDeadline());
    MessageBatch a = m.poll(1, false);
    assertEquals(2, a.messages.size());
    // With both groups polled, earliestDeadline reports 0.
    assertEquals(0, m.earliestDeadline());
    m.receive(new ReceivedMessage(1, 0, new byte[] { 5 }));
    m.restore(1, a);
    // The restored batch comes first, messages 1 and 2, followed by message 5, which arrived after
    // the poll.
    List<ReceivedMessage> again = m.poll(1, false).messages;
    assertEquals(3, again.size());
    assertEquals(1, again.get(0).getData()[0]);
    assertEquals(5, again.get(2).getData()[0]);
    assertTrue(log.get(0).startsWith("[Receive Manager] Requeued 2"));
  }
}
