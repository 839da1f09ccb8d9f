/*
 * Queries the system tables through StatementFactory over an ExecModel on a SQLite file. Setup
 * overrides the source's getSchemas with a fixed list and connects the engine. It then creates two
 * tables over a separate JDBC connection to the same file. rows joins each row's values with
 * commas, so the expected strings show both column order and values. The tests cover schema
 * filtering by catalog, custom schema columns, the column metadata in sys_tablecolumns, ordinals,
 * input criteria, and auth schemes from a classifier.
 */
package CalvoRio;

import static org.junit.jupiter.api.Assertions.*;

import cdata.sql.DbOptions;
import cdata.sql.IResultSet;
import cdata.sql.SchemaInfo;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sys_schemas, sys_tablecolumns and sys_auth_schemes tables through the library's start: statements from
 * StatementFactory over the engine on a SQLite source.
 */
class SystemTableJobsTest {
   @TempDir
   Path dir;
   private ConnectionContext conn;
   private ExecModel engine;

   @BeforeEach
   void open() throws Exception {
      conn = SqliteConnection.context(dir.resolve("s.db"));
      // SQLite's driver lists no schemas: the source lists two of catalog main and one of catalog aux.
      SQLiteDataAccess source = new SQLiteDataAccess(conn) {
         @Override
         public SchemaInfo[] getSchemas(String catalog) {
            List<SchemaInfo> schemas = new ArrayList<>();
            for (String[] s : new String[][] {{"main", "s1"}, {"main", "s2"}, {"aux", "s3"}})
               if (catalog == null || catalog.equals(s[0]))
                  schemas.add(new SchemaInfo(s[0], s[1], null));
            return schemas.toArray(new SchemaInfo[0]);
         }
      };
      engine = new ExecModel(conn, source);
      conn.setDefaultDataAccess(engine);
      // The tables are created after connecting, through a separate JDBC connection to the same
      // file.
      engine.connect();
      try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("s.db")); Statement s = c.createStatement()) {
         s.executeUpdate("CREATE TABLE people (id INTEGER PRIMARY KEY, name VARCHAR(20) NOT NULL, born DATE)");
         s.executeUpdate("CREATE TABLE pets (tag INTEGER, owner INTEGER)");
      }
   }

   @AfterEach
   void close() throws Exception {
      engine.disconnect();
   }

   private List<String> rows(String sql) throws Exception {
      IResultSet rs = new StatementFactory().createStatement(conn, 1, sql).execute();
      List<String> rows = new ArrayList<>();
      while (rs.next()) {
         StringBuilder row = new StringBuilder();
         for (int i = 0; i < rs.getMetadata().length; i++)
            row.append(i == 0 ? "" : ",").append(rs.getValue(i));
         rows.add(row.toString());
      }
      rs.close();
      return rows;
   }

   @Test
   void schemasOfTheConnectionsCatalogOnly() throws Exception {
      conn.setConnectionProperty("Catalog", "main");
      // With Catalog set to main and only one catalog supported, asking for aux yields no rows.
      assertEquals(List.of("main,s1", "main,s2"), rows("SELECT * FROM sys_schemas WHERE CatalogName = 'main'"));
      assertEquals(List.of(), rows("SELECT * FROM sys_schemas WHERE CatalogName = 'aux'"));
      // A source that keeps several catalogs is asked for the one named.
      conn.getDbOptions().config(DbOptions.SupportsMultipleCatalogs, true);
      assertEquals(List.of("aux,s3"), rows("SELECT * FROM sys_schemas WHERE CatalogName = 'aux'"));
      // The connection's custom columns follow, valued from each schema's extra info or their default.
      conn.getDbOptions().config(DbOptions.CustomizedSysSchemas, new CustomColumn[] {new CustomColumn("Owner", "owner", "nobody", 12)});
      assertEquals(List.of("main,s2,nobody"), rows("SELECT * FROM sys_schemas WHERE SchemaName = 's2'"));
   }

   @Test
   void tableColumnsGiveLengthKeyNullabilityAndCapabilities() throws Exception {
      // ReportTimeCheckColumn set to false adds no time-check columns: the 24 base columns only.
      conn.getDbOptions().config(DbOptions.ReportTimeCheckColumn, false);
      // The row for born has 24 values.
      assertEquals(24, rows("SELECT * FROM sys_tablecolumns WHERE TableName = 'people' AND ColumnName = 'born'").get(0).split(",").length);
      // INTEGER PRIMARY KEY shows display size 11 and is the key; VARCHAR(20) gives 20 and NOT
      // NULL makes name non-nullable; DATE shows 2000000000. Ordinals start at 1.
      assertEquals(List.of("id,INTEGER,11,true,true,1,0", "name,VARCHAR,20,false,false,2,0", "born,DATE,2000000000,false,true,3,0"),
            rows("SELECT ColumnName, DataTypeName, DisplaySize, IsKey, IsNullable, Ordinal, ColumnCapabilities"
                  + " FROM sys_tablecolumns WHERE TableName = 'people'"));
      // Ordinal 1 is each table's first column; ordered by name that gives id, then tag.
      assertEquals(List.of("id", "tag"), rows("SELECT ColumnName FROM sys_tablecolumns WHERE (TableName = 'people' OR TableName = 'pets')"
            + " AND Ordinal = 1 ORDER BY ColumnName"));
      // Across both tables, only people.id is a key.
      assertEquals(List.of("id"), rows("SELECT ColumnName FROM sys_tablecolumns WHERE IsKey = true"));
      // A read-only column keeps its own empty value; only an input column takes the criteria's value.
      assertEquals(List.of(), rows("SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'people' AND Description = 'zz'"));
   }

   @Test
   void ordinalsAreRenumberedPerTableWithoutNaturalOrdinals() throws Exception {
      // Without natural ordinals each table's columns count from 0: people 0-2, pets 0-1.
      conn.setConnectionProperty("NaturalColumnOrdinal", "false");
      assertEquals(List.of("people,0", "people,1", "people,2", "pets,0", "pets,1"),
            rows("SELECT TableName, Ordinal FROM sys_tablecolumns ORDER BY TableName, Ordinal"));
   }

   @Test
   void inputCriteriaAndTimeCheckColumns() throws Exception {
      // SQLite gives only codes ODBC shares (born is VARCHAR): the IsOdbcTypeCode input keeps them.
      conn.getDbOptions().config(DbOptions.ReportTimeCheckColumn, true);
      // Even with time-check columns reported, born reads IsTimeCheckColumn false.
      assertEquals(List.of("born,12,false"), rows("SELECT ColumnName, DataType, IsTimeCheckColumn FROM sys_tablecolumns"
            + " WHERE TableName = 'people' AND ColumnName = 'born' AND IsOdbcTypeCode = true"));
   }

   @Test
   void authSchemesListTheClassifiersSchemes() throws Exception {
      // With no classifier configured, the table is empty.
      assertEquals(List.of(), rows("SELECT * FROM sys_auth_schemes"));
      conn.getDbOptions().config(DbOptions.AuthSchemeClassifier, new AuthSchemeClassifier(
            new AuthSchemeInfo("OAuth", true, "file"), new AuthSchemeInfo("Basic", false, null)));
      // Schemes come out in the order given, and the null third value prints as null.
      assertEquals(List.of("OAuth,true,file", "Basic,false,null"), rows("SELECT * FROM sys_auth_schemes"));
   }
}
