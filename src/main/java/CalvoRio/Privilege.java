package CalvoRio;

/**
 * A MySQL-style privilege, named as the grant tables' columns are; Unknown_priv stands for a name
 * that is none of them.
 */
public enum Privilege {
   All_priv, Alter_priv, Alter_routine_priv, Create_priv, Create_routine_priv, Create_tmp_table_priv,
   Create_view_priv, Delete_priv, Drop_priv, Event_priv, Execute_priv, Grant_priv, Index_priv, Insert_priv,
   Lock_tables_priv, References_priv, Select_priv, Show_view_priv, Trigger_priv, Update_priv, Unknown_priv
}
