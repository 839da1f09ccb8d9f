/*
 * Drives ExecuteCommandHandler with a stub receiver whose log lines go into a list, and with a
 * query handler that either records the command text or rejects it.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class ExecuteCommandHandlerTest {
  @Test
  void handsTheCommandTextToItsHandlerAndLogsIt() throws Exception {
    List<String> lines = new ArrayList<>();
    List<String> commands = new ArrayList<>();
    MessageReceiver conn = new MessageReceiver() {
      public String getId() {
        return "c7";
      }

      public MessageHandlerBase.Log getLog() {
        return (level, id, text) -> lines.add(level + " " + id + " " + text);
      }
    };
    ExecuteCommandHandler h = new ExecuteCommandHandler(conn, new ErrorProvider() { }, commands::add);
    Clock c = h.handle(new ExecuteCommandMessage(ExecuteCommandMessage.COM_QUERY, "SELECT 1"));
    assertEquals(List.of("SELECT 1"), commands);
    // A log line reads level, connection id, command name and text.
    assertEquals(List.of("2 c7 COM_QUERY SELECT 1"), lines);
    assertEquals(0L, c.currentMillis());
    QueryMessageHandler failing = cmd -> {
      throw new ConfigException(9, "bad " + cmd);
    };
    // With a null error provider and a throwing handler, the exception still reaches the caller,
    // and the line logged before it shows the unknown code 99 as COM_UNKNOWN(99).
    assertThrows(ConfigException.class,
        () -> new ExecuteCommandHandler(conn, null, failing).handle(new ExecuteCommandMessage(99, "x")));
    assertEquals("2 c7 COM_UNKNOWN(99) x", lines.get(1));
  }
}
