/*
 * Checks that applyKerberos passes one PropertyMap to its callback holding the Kerberos connection
 * properties that have non-empty values, found without regard to key case, and nothing with an
 * empty value or unrelated to Kerberos, such as database.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KerberosAuthTest {
  @Test
  void appliesOnlyTheKerberosSettingsThatHaveAValue(@TempDir Path dir) throws Exception {
    ConnectionContext ctx = SqliteConnection.context(dir.resolve("k.db"));
    ctx.setConnectionProperty("kerberosspn", "HTTP/db.example");
    // An empty value must leave the key out of the result.
    ctx.setConnectionProperty("KerberosRealm", "");
    ctx.setConnectionProperty("KerberosTicketCache", "/tmp/krb5cc_1");
    List<PropertyMap> applied = new ArrayList<>();
    KerberosAuth.applyKerberos(applied::add, ctx);
    PropertyMap p = applied.get(0);
    // Set as kerberosspn and read back as KERBEROSSPN and as lower case, so lookups ignore case.
    assertEquals("HTTP/db.example", p.get("KERBEROSSPN"));
    assertEquals("/tmp/krb5cc_1", p.get("kerberosticketcache"));
    assertFalse(p.containsKey("KerberosRealm"));
    assertFalse(p.containsKey("database"));
  }
}
