/*
 * The log modules. Each constant is a module name, printed as its code until withCode gives
 * another. LogModules and LogCategories are this class under other names.
 */
package CalvoRio;

import cdata.sql.ILogModule;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LogCategory implements ILogModule {

   /**
    * Filled by module() as each constant below is initialized, in declaration order. It must stay
    * declared above the constants: static fields initialize top to bottom, so a list declared
    * later would still be null when the first module() call adds to it.
    */
   private static final List<String> NAMES = new ArrayList<>();

   /**
    * Nineteen modules; allNames lists their names in this order, from "General" to
    * "TableManagement". Name and code start equal, so QUERY_EXECUTION prints as [QueryExec].
    */
   public static final LogCategory GENERAL = module("General");
   public static final LogCategory DEFAULT = module("Default");
   public static final LogCategory ERROR = module("Error");
   public static final LogCategory WARNING = module("Warning");
   public static final LogCategory QUERY = module("Query");
   public static final LogCategory QUERY_EXECUTION = module("QueryExec");
   public static final LogCategory EXECUTION = module("Exec");
   public static final LogCategory STATEMENT = module("Statement");
   public static final LogCategory BATCH = module("Batch");
   public static final LogCategory TRANSACTION = module("Transaction");
   public static final LogCategory DATA_ACCESS = module("DataAccess");
   public static final LogCategory CONVERSION = module("Conversion");
   public static final LogCategory METADATA = module("Meta");
   public static final LogCategory CACHE = module("Cache");
   public static final LogCategory RETRY = module("Retry");
   public static final LogCategory TRANSFER = module("Transfer");
   public static final LogCategory BULK = module("Bulk");
   public static final LogCategory BULK_COPY = module("BulkCopy");
   public static final LogCategory TABLE_MANAGEMENT = module("TableManagement");

   private final String name;
   private final String code;
   private final String connId;
   private final String qryId;

   /**
    * Protected for the alias subclasses, whose private constructors pass all nulls.
    */
   protected LogCategory(String name, String code, String connId, String qryId) {
      this.name = name;
      this.code = code;
      this.connId = connId;
      this.qryId = qryId;
   }

   private static LogCategory module(String name) {
      NAMES.add(name);
      return new LogCategory(name, name, null, null);
   }

   /** Every module name, for module filters to expand DEFAULT and wildcards to. */
   public static String[] allNames() {
      // Returns a new array on each call, so a caller changing it leaves NAMES as it was.
      return NAMES.toArray(new String[0]);
   }

   public String code() {
      return code;
   }

   public String lookupName() {
      // Lower-cases the name, not the code, with Locale.ROOT so the result does not depend on the
      // JVM's default locale: "DataAccess" gives "dataaccess" even after withCode.
      return name.toLowerCase(Locale.ROOT);
   }

   public String connId() {
      return connId;
   }

   /**
    * Each with method copies the other three fields into a new instance, leaving the shared
    * constants unchanged.
    */
   public LogCategory withConnId(String connId) {
      return new LogCategory(name, code, connId, qryId);
   }

   public LogCategory withQryId(String qryId) {
      return new LogCategory(name, code, connId, qryId);
   }

   public LogCategory withCode(String code) {
      return new LogCategory(name, code, connId, qryId);
   }

   public void build(StringBuilder buffer) {
      // Writes the code, then any non-null ids, each in brackets, then a space: code Query with
      // connId c1 and no qryId gives "[Query][c1] ".
      buffer.append('[').append(code).append(']');
      if (connId != null) {
         buffer.append('[').append(connId).append(']');
      }
      if (qryId != null) {
         buffer.append('[').append(qryId).append(']');
      }
      buffer.append(' ');
   }
}
