package cdata.sql;

/**
 * The kind of statement a parser holds. UNPARSED is text passed on as it is; SP is a stored
 * procedure named by its text alone.
 */
public enum StatementType {
   SELECT, INSERT, UPDATE, DELETE, UPSERT, MERGE, EXEC, CALL, SP, CREATE, DROP, ALTERTABLE, CACHE, CHECKCACHE,
   GETDELETED, REPLICATE, UNPARSED
}
