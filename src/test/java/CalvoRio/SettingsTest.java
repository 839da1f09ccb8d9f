/*
 * Checks session variables (names in any case, the DEFAULT and NULL keywords, a change listener,
 * independent copies), firewall settings, and a counter's reset.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

/** Session variables and firewall settings. */
class SettingsTest {
  @Test
  void sessionPropertiesDefaultNullAndListener() {
    List<String> seen = new ArrayList<>();
    SessionProperties p = new SessionProperties((k, v) -> seen.add(k + "=" + v));
    // Names match in any case and reach the listener in lower case.
    p.setProperty("AUTOCOMMIT", "0");
    assertEquals(0, p.getIntProperty("autocommit", 9));
    // DEFAULT restores the variable's default value, here 1, and the listener sees that resolved
    // value.
    p.setProperty("autocommit", "DEFAULT");
    assertEquals("1", p.getProperty("autocommit"));
    p.setProperty("autocommit", "NULL");
    assertEquals("", p.getProperty("autocommit"));
    // The empty string left by NULL is not an integer, so the fallback 9 is returned.
    assertEquals(9, p.getIntProperty("autocommit", 9));
    assertEquals(List.of("autocommit=0", "autocommit=1", "autocommit="), seen);
    assertTrue(p.isSessionProperty("AUTOCOMMIT"));
    assertFalse(p.isSessionProperty("max_connections"));
    SessionProperties c = p.copy();
    c.setProperty("autocommit", "1");
    // The copy is independent: changing it leaves the original empty.
    assertEquals("", p.getProperty("autocommit"));
  }

  @Test
  void firewallAuthorizationPortAndConnectedError() {
    FirewallSettings f = new FirewallSettings();
    f.setUser("u");
    f.setPassword("p");
    assertEquals("dTpw", f.getAuthorization());
    f.setType(2);
    // Setting the type picks that type's default port.
    assertEquals(1080, f.getPort());
    f.setConnected(true);
    // Once connected, the settings refuse changes with code 211.
    ConfigException e = assertThrows(ConfigException.class, () -> f.setHost("h"));
    assertEquals(211, e.getCode());
  }

  @Test
  void aResettableCounterStartsAndResetsToZero() {
    ResettableCounter counter = new ResettableCounter(null, null);
    // A new counter starts at zero.
    assertEquals(0, counter.getValue());
    counter.setValue(3);
    counter.reset();
    // reset goes back to zero, not to the last value set.
    assertEquals(0, counter.getValue());
  }
}
