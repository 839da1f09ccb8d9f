/*
 * Holds the privileges granted on one table of a database. Privilege names map to Privilege values
 * through a case-insensitive lookup. setPrivilege keeps only privileges that apply to a table, so
 * getPrivilege reports NO both for unset privileges and for filtered-out ones. clone gives a set
 * with its own grants map.
 */
package CalvoRio;

import java.util.HashMap;

final class TablePrivilegeSet extends PrivilegeSetBase {

    private final String database;
    private final HashMap<Privilege, PrivilegeLevel> grants;

    /**
     * Several names share one value: GRANT and GRANT OPTION both give Grant_priv, and SHOW and
     * SHOW VIEW both give Show_view_priv.
     */
    private static final HashMap<String, Privilege> PRIVILEGE_BY_NAME;
    static {
        PRIVILEGE_BY_NAME = new HashMap<>();
        PRIVILEGE_BY_NAME.put("ALL", Privilege.All_priv);
        PRIVILEGE_BY_NAME.put("ALTER", Privilege.Alter_priv);
        PRIVILEGE_BY_NAME.put("ALTER ROUTINE", Privilege.Alter_routine_priv);
        PRIVILEGE_BY_NAME.put("CREATE", Privilege.Create_priv);
        PRIVILEGE_BY_NAME.put("CREATE ROUTINE", Privilege.Create_routine_priv);
        PRIVILEGE_BY_NAME.put("CREATE TEMPORARY TABLES", Privilege.Create_tmp_table_priv);
        PRIVILEGE_BY_NAME.put("CREATE VIEW", Privilege.Create_view_priv);
        PRIVILEGE_BY_NAME.put("DELETE", Privilege.Delete_priv);
        PRIVILEGE_BY_NAME.put("DROP", Privilege.Drop_priv);
        PRIVILEGE_BY_NAME.put("EVENT", Privilege.Event_priv);
        PRIVILEGE_BY_NAME.put("EXECUTE", Privilege.Execute_priv);
        PRIVILEGE_BY_NAME.put("GRANT OPTION", Privilege.Grant_priv);
        PRIVILEGE_BY_NAME.put("GRANT", Privilege.Grant_priv);
        PRIVILEGE_BY_NAME.put("INDEX", Privilege.Index_priv);
        PRIVILEGE_BY_NAME.put("INSERT", Privilege.Insert_priv);
        PRIVILEGE_BY_NAME.put("LOCK TABLES", Privilege.Lock_tables_priv);
        PRIVILEGE_BY_NAME.put("REFERENCES", Privilege.References_priv);
        PRIVILEGE_BY_NAME.put("SELECT", Privilege.Select_priv);
        PRIVILEGE_BY_NAME.put("SHOW", Privilege.Show_view_priv);
        PRIVILEGE_BY_NAME.put("SHOW VIEW", Privilege.Show_view_priv);
        PRIVILEGE_BY_NAME.put("TRIGGER", Privilege.Trigger_priv);
        PRIVILEGE_BY_NAME.put("UPDATE", Privilege.Update_priv);
    }

    public static Privilege getPrivilegeByName(String name) {
        if (null == name) return Privilege.Unknown_priv;
        // Names are upper-cased before lookup, so "select" and "Select" both give Select_priv; a
        // null or unmatched name, such as "PROXY", gives Unknown_priv.
        if (PRIVILEGE_BY_NAME.containsKey(name.toUpperCase())) return PRIVILEGE_BY_NAME.get(name.toUpperCase());
        return Privilege.Unknown_priv;
    }

    /**
     * Lists the individual privileges without All_priv, and includes some that setPrivilege
     * ignores, such as Event_priv.
     */
    public static final Privilege[] PRIVILEGE_LIST = new Privilege[] {
            Privilege.Alter_priv, Privilege.Alter_routine_priv, Privilege.Create_priv,
            Privilege.Create_routine_priv, Privilege.Create_tmp_table_priv, Privilege.Create_view_priv, Privilege.Delete_priv, Privilege.Drop_priv,
            Privilege.Event_priv, Privilege.Execute_priv, Privilege.Grant_priv, Privilege.Index_priv,
            Privilege.Insert_priv, Privilege.Lock_tables_priv,
            Privilege.References_priv, Privilege.Select_priv, Privilege.Show_view_priv,
            Privilege.Trigger_priv, Privilege.Update_priv
    };

    /**
     * The public constructor starts with an empty grants map, so every privilege reads as NO until
     * it is set.
     */
    public TablePrivilegeSet(String database, String tablename) {
        this(database, tablename, new HashMap<Privilege, PrivilegeLevel>());
    }

    private TablePrivilegeSet(String database, String tablename, HashMap<Privilege, PrivilegeLevel> grants) {
        super(tablename);
        this.database = database;
        this.grants = grants;
    }

    @Override
    public void setPrivilege(Privilege priv, PrivilegeLevel level) {
        // Privileges rejected by isSupportedPrivilege are dropped without notice; setting
        // Event_priv stores nothing, and getPrivilege(Event_priv) still returns NO.
        if (TablePrivilegeSet.isSupportedPrivilege(priv)) grants.put(priv, level);
    }

    @Override
    public PrivilegeLevel getPrivilege(Privilege priv) {
        if (grants.containsKey(priv)) return grants.get(priv);
        return PrivilegeLevel.NO;
    }

    @Override
    public Object clone() {
        // HashMap.clone copies the map but not its keys or values, so later setPrivilege calls on
        // either set leave the other unchanged.
        return new TablePrivilegeSet(database, getName(), (HashMap<Privilege, PrivilegeLevel>) grants.clone());
    }

    /* There are certain privileges that do not apply for a table object */
    private static boolean isSupportedPrivilege(Privilege priv) {
        // Accepts 15 privileges including All_priv; Alter_routine_priv, Create_routine_priv,
        // Create_tmp_table_priv, Event_priv and Lock_tables_priv are rejected.
        if (Privilege.Select_priv == priv) return true;
        if (Privilege.Insert_priv == priv) return true;
        if (Privilege.Update_priv == priv) return true;
        if (Privilege.Delete_priv == priv) return true;
        if (Privilege.Create_priv == priv) return true;
        if (Privilege.Drop_priv == priv) return true;
        if (Privilege.Grant_priv == priv) return true;
        if (Privilege.References_priv == priv) return true;
        if (Privilege.Index_priv == priv) return true;
        if (Privilege.Alter_priv == priv) return true;
        if (Privilege.Create_view_priv == priv) return true;
        if (Privilege.Show_view_priv == priv) return true;
        if (Privilege.Trigger_priv == priv) return true;
        if (Privilege.Execute_priv == priv) return true;

        if (Privilege.All_priv == priv) return true;
        return false;
    }

}
