package CalvoRio;

import cdata.sql.Dialect;
import cdata.sql.RebuildOptions;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlParser;
import cdata.sql.SqlTable;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Properties;

/**
 * The JDBC driver of one database: its driver class, the dialect its SQL is written in, the
 * rebuild options for it, and the oldest server version it supports. It opens connections and
 * writes the final SQL text, with a ? marker for every parameter in order, since the data access
 * binds parameters by position.
 */
public class DriverHandler {
   private final String driverClassName;
   private final Dialect dialect;
   private final RebuildOptions rebuildOptions;
   private final String minimumVersion;
   private String[] alternativeProcessors;
   private String userConnectionId;

   public DriverHandler(String driverClassName, Dialect dialect, RebuildOptions rebuildOptions, String minimumVersion) {
      this.driverClassName = driverClassName;
      this.dialect = dialect;
      this.rebuildOptions = rebuildOptions;
      this.minimumVersion = minimumVersion;
   }

   /**
    * Loads the driver class, through the loader when one is given, and connects with it; without
    * a loader the connection comes from DriverManager once the class is loaded.
    */
   public Connection createConnection(String connectionString, ProviderLoader loader, Properties properties) throws Exception {
      if (loader != null) {
         Driver driver = (Driver) Class.forName(this.driverClassName, true, loader).getDeclaredConstructor().newInstance();
         return driver.connect(connectionString, properties);
      }
      if (!StringUtils.isEmpty(this.driverClassName)) {
         Class.forName(this.driverClassName);
      }
      return DriverManager.getConnection(connectionString, properties);
   }

   public String getDriverName() {
      return this.driverClassName;
   }

   /**
    * A copy of the database's rebuild options, writing parameters as ? markers; the caller may
    * change it.
    */
   public RebuildOptions getRebuildOptions() {
      RebuildOptions options = this.rebuildOptions.clone();
      options.setParameterPrefix("?");
      return options;
   }

   public Dialect getDialectProcessor() {
      return this.dialect;
   }

   /**
    * The text sent to the database: the statement written in the dialect, or the original text
    * when it was not parsed.
    */
   public String buildQuery(SqlParser parser) throws Exception {
      if (parser.getStatement() == null) {
         return parser.getOriginal();
      }
      SqlBuilder builder = SqlBuilder.createBuilder(this.dialect);
      builder.setBuildOptions(getRebuildOptions());
      return builder.build(parser.getStatement());
   }

   /**
    * A SELECT of the given columns (all when none are given) from schema.table, written for the
    * database; empty when it cannot be written.
    */
   public String buildStatement(String schema, String table, ArrayList columns, int[] types) throws Exception {
      RebuildOptions options = getRebuildOptions();
      StringBuilder sql = new StringBuilder("SELECT ");
      for (int i = 0; i < columns.size(); i++) {
         sql.append(i > 0 ? ", " : "").append(options.quoteIdentifier(String.valueOf(columns.get(i))));
      }
      if (columns.isEmpty()) {
         sql.append("*");
      }
      SqlBuilder builder = SqlBuilder.createBuilder(this.dialect);
      builder.setBuildOptions(options);
      return sql.append(" FROM ").append(builder.buildTable(SqlTable.createBuilder(null, schema, table).build())).toString();
   }

   /**
    * The oldest server version the driver supports, as major.minor; null when any will do.
    */
   public String getMinimumVersion() {
      return this.minimumVersion;
   }

   public void setAlternativeProcessors(String[] alternativeProcessors) {
      this.alternativeProcessors = alternativeProcessors;
   }

   public void setUserConnectionId(String userConnectionId) {
      this.userConnectionId = userConnectionId;
   }
}
