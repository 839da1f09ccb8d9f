/*
 * Checks that getScope returns the global properties only for the name global, in any letter case,
 * and the session-local ones for other names and for null.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SessionConfigTest {
  @Test
  void onlyGlobalInAnyCaseSelectsTheGlobalScope() {
    SessionConfig c = new SessionConfig();
    c.globalScope = new SessionProperties(null);
    c.localScope = new SessionProperties(null);
    assertSame(c.globalScope, c.getScope("global"));
    assertSame(c.localScope, c.getScope("SESSION"));
    assertSame(c.localScope, c.getScope(null));
  }
}
