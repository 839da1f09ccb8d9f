/*
 * Tests logging through ListLogger, a BaseCoreLogger that keeps each written line in memory.
 * Covered are the verbosity and module filters, formatting of arguments and throwables, splitting
 * of large byte dumps, forwarding to a host object by reflection and a message template. One test
 * also checks that an ObjectPool hands a released object out again.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.BaseCoreLogger;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** The loggers: level and module filters, byte dumps, the foreign host logger and the messages. */
class LoggingTest {
  /**
   * Reports itself active, so only verbosity and module settings decide what reaches writeLine.
   */
  static class ListLogger extends BaseCoreLogger {
    final List<String> lines = new ArrayList<>();
    ListLogger() { super("7"); }
    public boolean isActive() { return true; }
    public void writeLine(int severity, String message) { lines.add(message); }
  }

  /** A host object with the method ReflectiveLogger forwards to. */
  public static class Host {
    public final List<String> got = new ArrayList<>();
    public void writeLog(int level, String text) { got.add(level + ":" + text); }
  }

  @Test
  void levelAndModuleFilters() {
    ListLogger log = new ListLogger();
    // With verbosity 2 the level-3 message is dropped.
    log.verbosity = 2;
    // The leading minus excludes the metadata module, so the METADATA message is dropped and only
    // the EXECUTION line, with {0} filled by 5, is written.
    log.setModules("-META");
    log.log(3, LogCategory.EXECUTION, "deep");
    log.log(1, LogCategory.METADATA, "meta");
    log.log(1, LogCategory.EXECUTION, "x {0}", 5);
    assertEquals(1, log.lines.size());
    assertTrue(log.lines.get(0).endsWith("x 5"), log.lines.get(0));
    assertFalse(NullLogger.getInstance().isEnabled(0, null));
  }

  @Test
  void wildcardModulesWithExclusionAndThrowables() {
    ListLogger log = new ListLogger();
    log.verbosity = 1;
    // Q* turns on modules whose names start with Q, the minus entry takes query execution back
    // out, and EXECUTION matches neither.
    log.setModules("Q*;-QueryExec");
    assertTrue(log.isEnabled(1, LogCategory.QUERY));
    assertFalse(log.isEnabled(1, LogCategory.QUERY_EXECUTION));
    assertFalse(log.isEnabled(1, LogCategory.EXECUTION));
    log.log(1, LogCategory.QUERY, new java.io.IOException("boom", new IllegalStateException("root")));
    String line = log.lines.get(0);
    // The line carries the message, the exception's class name and the cause's message.
    assertTrue(line.contains("boom") && line.contains("java.io.IOException") && line.contains("root"), line);
    // Level 0 logs an error even for an excluded module.
    log.log(0, LogCategory.EXECUTION, new java.io.IOException("lost"));
    log.log(0, LogCategory.EXECUTION, new cdata.sql.DriverException(1, null, "driver lost", null, null));
    assertTrue(log.lines.get(1).contains("lost") && log.lines.get(2).contains("driver lost"), log.lines.toString());
  }

  @Test
  void byteDumpSplitsIntoContinuedEntries() {
    ListLogger log = new ListLogger();
    log.verbosity = 3;
    // 10000 bytes at verbosity 3 give three entries; entries after the first are marked as
    // continued.
    log.log(1, LogCategory.EXECUTION, new byte[10000], 0, 10000);
    assertEquals(3, log.lines.size());
    assertFalse(log.lines.get(0).contains("(Continued)"));
    assertTrue(log.lines.get(1).contains("(Continued)"));
  }

  @Test
  void byteDumpFromAnOffsetTakesLengthBytesAndAPoolKeepsWhatIsPutUnderAUrlWithAPath() throws Exception {
    ListLogger log = new ListLogger();
    log.verbosity = 3;
    log.log(1, LogCategory.EXECUTION, new byte[] {1, 2, 3, 4, 5}, 2, 2);
    // Offset 2 and length 2 dump only the bytes 3 and 4, as two-digit hex each followed by a
    // space, after a CRLF.
    assertTrue(log.lines.get(0).endsWith("\r\n03 04 "), log.lines.get(0));
    ObjectPool pool = new ObjectPool("http://Example.com/api", 60000, 1);
    PooledObject a = pool.acquire();
    pool.release(a);
    // The object released back into the pool is the one the next acquire returns.
    assertSame(a, pool.acquire());
  }

  @Test
  void reflectiveLoggerCallsTheHost() throws Exception {
    Host host = new Host();
    new ReflectiveLogger(host).log(2, "x");
    assertEquals(List.of("2:x"), host.got);
    // A String has no writeLog method, so the constructor fails at once instead of at the first
    // log call.
    assertThrows(NoSuchMethodException.class, () -> new ReflectiveLogger("no writeLog"));
  }

  @Test
  void successMessageFilled() {
    // Placeholders are filled in order: 12 results, then 40 ms.
    assertEquals("Success: 12 results (40 ms).", MessageFormatter.format(MessageFormatter.success, 12, 40));
  }
}
