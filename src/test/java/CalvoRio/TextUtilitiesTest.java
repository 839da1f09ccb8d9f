/*
 * Checks IniFile parsing and output, Version parsing and ordering, StringEscapes round trips, and
 * NameValueMap lookups. The ini helper feeds each line to parseLine of a section named s.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** INI sections, versions and string escapes. */
class TextUtilitiesTest {
  static IniFile ini(String... lines) {
    IniFile f = new IniFile("s");
    for (String l : lines) f.parseLine(l);
    return f;
  }

  @Test
  void iniRoundTripsAndRemovesNullKeys() {
    String nl = StringUtil2.lineSeparator;
    // A comment line, a key with an escaped equals sign and a blank line, all of which reappear in
    // the output.
    String text = "; note" + nl + "a\\=b = c" + nl + "" + nl + "k = v" + nl;
    IniFile f = ini(text.split(nl));
    assertEquals("c", f.getValue("a=b"));
    // K* matches the key k, so the pattern ignores case.
    assertEquals(java.util.List.of("k"), f.findKeys("K*"));
    // Output adds the [s] header and one extra line separator after the parsed lines.
    assertEquals("[s]" + nl + text + nl, f.toIniString());
    // Setting a key to null removes it rather than storing null.
    f.setValue("k", null);
    assertFalse(f.hasKey("k"));
    f.setValue("n", "1");
    // Re-parsing the output finds n under N, so getValue ignores case.
    assertEquals("1", ini(f.toIniString().split(nl)).getValue("N"));
  }

  @Test
  void versionParsesAndSorts() {
    assertTrue(Version.parse("1.2.3.4").compareTo(Version.parse("1.2.3")) > 0);
    // Parts compare as numbers: 10 is greater than 9, so 1.10 sorts after 1.9.9.
    assertTrue(Version.parse("1.10").compareTo(Version.parse("1.9.9")) > 0);
    // A part that is not a number makes parse return null.
    assertNull(Version.parse("1.x"));
  }

  @Test
  void escapesRoundTrip() {
    String raw = "a\"b\\c\nd";
    String esc = StringEscapes.escape(raw);
    assertEquals("a\\\"b\\\\c\\nd", esc);
    assertEquals(raw, StringEscapes.unescape(esc));
    // An unknown escape such as \q is left as written.
    assertEquals("x\\qy", StringEscapes.unescape("x\\qy"));
  }

  @Test
  void nameValueMapFindsQualifiedAlias() {
    NameValueMap m = new NameValueMap();
    m.addAlias("db:orders", "SELECT 1");
    m.addPair("k", "v");
    RecordBuffer out = new RecordBuffer();
    // lookupQualified finds db:orders for x:orders despite the different prefix, while lookupAlias
    // needs the whole name.
    assertTrue(m.lookupQualified("x:orders", out));
    assertEquals("SELECT 1", out.getValue());
    assertFalse(m.lookupAlias("x:orders", out));
    // lookupValue matches case exactly: K misses where k finds v.
    assertFalse(m.lookupValue("K", out));
    assertTrue(m.lookupValue("k", out));
    assertEquals("v", out.getValue());
  }
}
