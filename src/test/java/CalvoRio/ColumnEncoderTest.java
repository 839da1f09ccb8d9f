/*
 * Checks how a column is encoded from a provider. A name ending in .EXE gets a flags value before
 * its data, and a 32-byte digest is cached under the column's key. A later column reuses that
 * cached digest.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ColumnEncoderTest {
  /**
   * Stub provider: type comes from the field, the value is 42, every column has the cache key
   * "icon", and a map serves as the byte cache.
   */
  private static class Provider implements ColumnProvider {
    final Map<String, byte[]> cache = new HashMap<>();
    int type = 5;

    public int getTypeCode(int index) { return type; }
    public Object getValue(int index) { return 42; }
    public boolean hasFlags() { return true; }
    public boolean hasCacheKey(int index) { return true; }
    public String getCacheKey(int index) { return "icon"; }
    public byte[] getCachedBytes(String key) { return cache.get(key); }
    public void putCachedBytes(String key, byte[] bytes) { cache.put(key, bytes); }
  }

  @Test
  void executableColumnsGetFlagsFirstAndTheirStreamDigestIsCached() {
    Provider provider = new Provider();
    ColumnWriter writer = new ColumnWriter();
    ColumnSpec column = new ColumnSpec(0, "setup.EXE");
    ColumnEncoder.encodeColumn(column, provider, writer);
    assertEquals(3, writer.target.encoders.size());
    // For the .EXE column the first encoder holds the flags, and the value comes second as the
    // string 42.
    assertEquals(0x03030103L, writer.target.encoders.get(0).getValue());
    assertEquals("42", writer.target.encoders.get(1).getValue());
    assertTrue(column.hasExtraData);
    byte[] digest = provider.cache.get("icon");
    assertEquals(32, digest.length);

    ColumnWriter second = new ColumnWriter();
    provider.type = 9;
    // With type 9 and a .txt name there are no flags, and 42 stays an Integer.
    ColumnEncoder.encodeColumn(new ColumnSpec(1, "readme.txt"), provider, second);
    assertEquals(2, second.target.encoders.size());
    assertEquals(42, second.target.encoders.get(0).getValue());
    // The same array object comes from the cache, so the digest is not computed again.
    assertSame(digest, second.target.encoders.get(1).getValue());
  }
}
