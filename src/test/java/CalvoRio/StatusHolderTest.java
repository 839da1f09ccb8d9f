/*
 * Checks StatusHolder's error bookkeeping. Of two setError calls the first is kept, and successive
 * throwPending calls then raise that error, then the one from setPendingError, then nothing. A
 * ConfigException comes out as a StatusException with the same code. A null lock is refused with
 * ERROR_ILLEGAL_ARG, and an unknown property's message quotes its name.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class StatusHolderTest {
  @Test
  void keepsTheFirstErrorAndThrowsEachOnce() {
    StatusHolder h = new StatusHolder(new Object());
    h.setError(new StatusException(5, "first"));
    h.setError(new IllegalStateException("second"));
    h.setPendingError(new StatusException(6, "later"));
    StatusException e = assertThrows(StatusException.class, h::throwPending);
    assertEquals(5, e.getErrorCode());
    assertEquals("later", assertThrows(StatusException.class, h::throwPending).getMessage());
    assertDoesNotThrow(h::throwPending);
    h.setError(new ConfigException(77, "wrapped"));
    assertEquals(77, assertThrows(StatusException.class, h::throwPending).getErrorCode());
  }

  @Test
  void refusesANullLockAndUnknownProperties() {
    assertEquals(StatusHolder.ERROR_ILLEGAL_ARG,
        assertThrows(StatusException.class, () -> new StatusHolder(null)).getErrorCode());
    StatusException e = assertThrows(StatusException.class, () -> new StatusHolder("x").getProperty("Port"));
    assertTrue(e.getMessage().contains("\"Port\""));
  }
}
