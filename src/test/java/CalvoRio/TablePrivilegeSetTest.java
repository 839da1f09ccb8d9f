/*
 * Exercises the static lookup from privilege name to Privilege, then a set for table orders in db,
 * reading levels before and after a clone.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The privileges one table keeps: names read ignoring case, only table privileges stored, clones
 * independent.
 */
class TablePrivilegeSetTest {
   @Test
   void namesMapToPrivileges() {
      // A multi-word name and a short form both resolve: grant option to Grant_priv, Show to
      // Show_view_priv.
      assertEquals(Privilege.Grant_priv, TablePrivilegeSet.getPrivilegeByName("grant option"));
      assertEquals(Privilege.Show_view_priv, TablePrivilegeSet.getPrivilegeByName("Show"));
      // PROXY and null both fall back to Unknown_priv instead of throwing.
      assertEquals(Privilege.Unknown_priv, TablePrivilegeSet.getPrivilegeByName("PROXY"));
      assertEquals(Privilege.Unknown_priv, TablePrivilegeSet.getPrivilegeByName(null));
   }

   @Test
   void onlyTablePrivilegesAreKeptAndClonesAreIndependent() {
      TablePrivilegeSet set = new TablePrivilegeSet("db", "orders");
      set.setPrivilege(Privilege.Select_priv, PrivilegeLevel.YES);
      // Event_priv is not kept by a table set, so reading it gives NO, just as the never-set
      // Insert_priv does.
      set.setPrivilege(Privilege.Event_priv, PrivilegeLevel.YES);
      assertEquals(PrivilegeLevel.YES, set.getPrivilege(Privilege.Select_priv));
      assertEquals(PrivilegeLevel.NO, set.getPrivilege(Privilege.Event_priv));
      assertEquals(PrivilegeLevel.NO, set.getPrivilege(Privilege.Insert_priv));

      // After the clone each side changes one privilege and the other keeps its old level, while
      // the copy keeps the table name.
      TablePrivilegeSet copy = (TablePrivilegeSet) set.clone();
      copy.setPrivilege(Privilege.Insert_priv, PrivilegeLevel.YES);
      set.setPrivilege(Privilege.Select_priv, PrivilegeLevel.NO);
      assertEquals("orders", copy.getName());
      assertEquals(PrivilegeLevel.YES, copy.getPrivilege(Privilege.Select_priv));
      assertEquals(PrivilegeLevel.NO, set.getPrivilege(Privilege.Insert_priv));
   }
}
