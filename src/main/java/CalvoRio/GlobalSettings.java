package CalvoRio;

import cdata.sql.DbOptionBuilder;

/**
 * Process-wide driver options: current holds the options in force, defaults the values used when a
 * connection sets none.
 */
public class GlobalSettings {
   public static final DbOptionBuilder current = new DbOptionBuilder();
   public static final DbOptionBuilder defaults = new DbOptionBuilder();
}
