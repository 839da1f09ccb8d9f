package cdata.sql;

/**
 * What an ALTER TABLE action does.
 */
public enum SqlAlterOptions {
   ADD_COLUMN,
   ALTER_COLUMN,
   DROP_COLUMN,
   RENAME_COLUMN,
   RENAME_TABLE,
   ADD_CONSTRAINT
}
