/*
 * Wraps another data access layer so that catalog, schema, table, column, procedure, function and
 * index queries are logged with their timing and result count, and their results are reshaped by
 * the connection's metadata settings. Each of those queries follows the same path: log the start,
 * ask getNext() for the raw result, rebuild entries to drop catalog or schema names, mask names or
 * adjust types, then log success with the row count and elapsed milliseconds, or log the exception
 * and rethrow it. Settings, logger, database options and the current catalog and schema all come
 * from the shared ConnectionContext; getCatalogs and fetchTables reload the settings before
 * reading them. Table queries also add tables and views named in the table and view type settings,
 * and can call fetchTables again with the view types to report views as tables. Foreign key and
 * relational calls pass through without logging or rewriting.
 */
package CalvoRio;

import cdata.sql.CatalogInfo;
import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ForeignKeyInfo;
import cdata.sql.IDataAccess;
import cdata.sql.IExtraInfo;
import cdata.sql.ILogger;
import cdata.sql.IRelationalDataAccess;
import cdata.sql.IResultSet;
import cdata.sql.IndexInfo;
import cdata.sql.ProxyIDataAccess;
import cdata.sql.SchemaInfo;
import cdata.sql.SpInfo;
import cdata.sql.SpParameterInfo;
import cdata.sql.SqlTable;
import cdata.sql.SqlTokenizer;
import cdata.sql.TableInfo;

import java.util.Map;

/**
 * A {@link cdata.sql.IDataAccess} decorator that retrieves schema information
 * from the underlying {@link cdata.sql.IDataAccess} instance, logs each metadata query
 * and applies the connection's metadata settings to the results.
 */
class MetadataDataAccess extends ProxyIDataAccess implements IRelationalDataAccess {
  /**
   * Same context handed to the superclass; every method reads settings, logger, database options
   * and the current catalog and schema from it.
   */
  private ConnectionContext connection;

  /**
   * Creates a new instance that will use {@code innerDa} to retrieve schema information and connection
   * settings from {@code context}.
   */
  public MetadataDataAccess(IDataAccess innerDa, ConnectionContext context) {
    // The superclass receives the context first and the wrapped layer second; getNext() used below
    // reads from what the superclass keeps.
    super(context, innerDa);
    this.connection = context;
  }

  /**
   * Returns metadata information about the catalogs available to the data source.
   */
  @Override
  public CatalogInfo[] getCatalogs() throws Exception {
    logStart("Executing catalog query", null);
    // The clock starts after logStart, so the elapsed time reported on success covers only the
    // inner query and the rewriting.
    long startTime = System.currentTimeMillis(); 
    try {
      CatalogInfo[] catalogs = getNext().getCatalogs();
      if (catalogs != null) {
        // Settings are reloaded only when the inner layer returned an array; a null result skips
        // the load and is logged as 0 results and returned as null.
        connection.settings.load(connection);
        if (!connection.settings.catalogsEnabled) {
          // With catalogs disabled the caller gets an empty array, not null, even when the inner
          // layer found catalogs.
          catalogs = new CatalogInfo[0];
        }
      }
      logSuccess("Executed  catalog query", null, catalogs, System.currentTimeMillis() - startTime);
      return catalogs;
    } catch (Exception ex) {
      // Failures are logged at level 1 and the same exception is rethrown, so callers still see
      // the original error.
      logError(1, "Executed  catalog query", null, "Error: {0}", ex);
      throw ex;
    }
  }

  /**
   * Returns metadata information about the schemas available to the data source.
   *
   * @param catalog The name of the catalog to return.
   */
  @Override
  public SchemaInfo[] getSchemas(String catalog) throws Exception {
    logStart("Executing schema query: [{0}]", catalog);
    long startTime = System.currentTimeMillis(); 
    try {
      SchemaInfo[] schemas = getNext().getSchemas(catalog);
      if (schemas != null) {
        MetadataSettings settings = connection.metadataSettings();
        // A new array is built only when some setting changes names; otherwise the inner layer's
        // array is returned as it came.
        if (settings.maskNames || !settings.catalogsEnabled || !settings.schemasEnabled) {
          SchemaInfo[] fSchemas = new SchemaInfo[schemas.length];
          for (int idx = 0; idx < schemas.length; idx++) {
            SchemaInfo schema = schemas[idx];
            String catalogName = schema.getCatalogName();
            String schemaName = schema.getSchemaName();
            // mod records whether any name changed, so unchanged entries keep their original
            // object instead of a copy.
            boolean mod = false;
            if (!settings.catalogsEnabled && catalogName != null) {
              catalogName = null;
              mod = true;
            }
            if (!settings.schemasEnabled && schemaName != null) {
              schemaName = null;
              mod = true;
            }
            if (settings.maskNames) {
              // Masking runs after the disable checks, so a name already dropped to null is what
              // mask receives.
              catalogName = StringUtil2.mask(catalogName);
              schemaName = StringUtil2.mask(schemaName);
              mod = true;
            }
            if (mod) {
              // Unlike the other queries, schemas go into a separate array and the inner layer's
              // array is left as it was.
              fSchemas[idx] = SchemaInfo.createFrom(schema, catalogName, schemaName);
            } else {
              fSchemas[idx] = schema;
            }
          }
          schemas = fSchemas;
        }
      }
      logSuccess("Executed  schema query: [{0}]", catalog, schemas, System.currentTimeMillis() - startTime);
      return schemas;
    } catch (Exception ex) {
      logError(1, "Executed  schema query: [{0}]", catalog, "Error: {0}", ex);
      throw ex;
    }
  }

  /**
   * Returns metadata information about the tables available to the data source.
   *
   * @param catalog The catalog to query.
   * @param schema The schema to query.
   * @param tableName The table to get metadata about.
   * @param tableType The table types to filter by, such as "TABLE" or "VIEW".
   */
  @Override
  public TableInfo[] getTables(String catalog, String schema, String tableName, String[] tableType) throws Exception {
    logStart("Executing table schema query: [{0}]", tableName);
    long startTime = System.currentTimeMillis(); 
    try {
      TableInfo[] tables = fetchTables(catalog, schema, tableName, tableType);
      logSuccess("Executed  table schema query: Table: [{0}]", tableName, tables, System.currentTimeMillis() - startTime);
      return tables;
    } catch (Exception ex) {
      logError(1, "Executed  table schema query: Table: [{0}]", tableName, "Error: {0}", ex);
      throw ex;
    }    
  }

  /**
   * Returns metadata information about the columns of a table available to the data
   * source.
   *
   * <p>
   * Each column is described by a {@link cdata.sql.ColumnInfo} object containing the column
   * name, data type information, and available metadata.
   *
   * @param catalog The catalog to query.
   * @param schema The schema to query.
   * @param table The table or characters designating the table.
   * @param column The column or characters designating the column.
   */
  @Override
  public ColumnInfo[] getColumns(String catalog, String schema, String table, String column) throws Exception {
    logStart("Executing column schema query: [{0}]", table);
    long startTime = System.currentTimeMillis(); 
    try {
      ColumnInfo[] columns = getNext().getColumns(catalog, schema, table, column);

      MetadataSettings settings = connection.metadataSettings();
      // fOrdinals is true when the QueryFullMetadata option lists "Columns"; it is computed before
      // the null check, so the option is read even when no columns come back.
      boolean fOrdinals = -1 < StringUtil2.indexOf((String[]) connection.getDbOption(DbOptions.QueryFullMetadata), "Columns");

      // Any one of the four conditions enables the loop; with none of them the inner result passes
      // through untouched.
      if (columns != null && (settings.maskNames || !settings.catalogsEnabled || !settings.schemasEnabled || fOrdinals)) {
        // lastOrdinal is the ordinal the next column of the current table should have; it starts
        // at 0 and restarts at 0 for each new table.
        int lastOrdinal = 0;
        for (int idx = 0; idx < columns.length; idx++) {
          ColumnInfo columnInfo = columns[idx];
          String catalogName = columnInfo.getCatalogName();
          String schemaName = columnInfo.getSchemaName();
          String tableName = columnInfo.getTableName();
          String columnName = columnInfo.getColumnName();
          int ordinal = columnInfo.getOrdinal();
          boolean mod = false;
          if (!settings.catalogsEnabled && catalogName != null) {
            catalogName = null;
            mod = true;
          }
          if (!settings.schemasEnabled && schemaName != null) {
            schemaName = null;
            mod = true;
          }
          if (settings.maskNames) {
            catalogName = StringUtil2.mask(catalogName);
            schemaName = StringUtil2.mask(schemaName);
            tableName = StringUtil2.mask(tableName);
            columnName = StringUtil2.mask(columnName);
            mod = true;
          }
          if (fOrdinals) {
            if (idx > 0) {
              ColumnInfo previousColumn = columns[idx - 1];
              // Compares this row's rewritten names with the previous entry as stored, which is
              // already the rebuilt copy when that row was modified, so both sides use the same
              // form of each name.
              boolean fSame = StringUtil2.sameName(tableName, previousColumn.getTableName()) && StringUtil2.sameName(schemaName, previousColumn.getSchemaName()) && StringUtil2.sameName(catalogName, previousColumn.getCatalogName());
              if (!fSame) lastOrdinal = 0;
            }
            // Example: table A with ordinals 1,2,3 then table B with 1,2 become 0,1,2 and 0,1,
            // because the change of table name at the fourth row resets lastOrdinal to 0.
            if (ordinal != lastOrdinal) {
              ordinal = lastOrdinal;
              mod = true;
            }
            lastOrdinal++;
          }
          if (mod) {
            // Rebuilds the entry with the new ordinal and names, copying the type, sizes, flags,
            // description and reference from the original, and writes it back into the array
            // returned by the inner layer.
            columns[idx] = ColumnInfo.createFrom(columnInfo, ordinal, catalogName, schemaName, tableName, tableName, columnName, columnName, columnInfo.getDataType(), columnInfo.getBinaryDataType(), columnInfo.getColumnSize(), columnInfo.getPrecision(), columnInfo.getScale(), columnInfo.getIsDbGenerated(), columnInfo.getIsOwnedByDB(), columnInfo.getIsHidden(), columnInfo.getIsNullable(), columnInfo.getIsReadonly(), columnInfo.getIsKey(), columnInfo.getIsAutoIncrement(), columnInfo.getDescription(), columnInfo.getReference());
          }
        }
      }
      // columns may be null here; logSuccess then reports 0 results.
      logSuccess("Executed  column schema query: [{0}]", table, columns, System.currentTimeMillis() - startTime);
      return columns;
    } catch (Exception ex) {
      logError(1, "Executed  column schema query: [{0}]", table, "Error: {0}", ex);
      throw ex;
    }
  }

  /**
   * Returns metadata information about the procedures available to the data source.
   *
   * @param catalog The catalog to query.
   * @param schema The schema to query.
   * @param procedure The procedure or characters designating the procedure to query.
   */
  @Override
  public SpInfo[] getProcedures(String catalog, String schema, String procedure) throws Exception {
    logStart("Executing procedure schema query: [{0}]", procedure);
    long startTime = System.currentTimeMillis(); 
    try {
      SpInfo[] procedures = getNext().getProcedures(catalog, schema, procedure);
      if (procedures != null) {
        MetadataSettings settings = connection.metadataSettings();
        // Same guard as for schemas, but rebuilt entries are written back into the inner layer's
        // array rather than a new one.
        if (settings.maskNames || !settings.catalogsEnabled || !settings.schemasEnabled) {
          for (int idx = 0, count = procedures.length; idx < count; idx++) {
            SpInfo procedureInfo = procedures[idx];
            String catalogName = procedureInfo.getCatalogName();
            String schemaName = procedureInfo.getSchemaName();
            String procedureName = procedureInfo.getProcedureName();
            boolean mod = false;
            if (!settings.catalogsEnabled && catalogName != null) {
              catalogName = null;
              mod = true;
            }
            if (!settings.schemasEnabled && schemaName != null) {
              schemaName = null;
              mod = true;
            }
            if (settings.maskNames) {
              catalogName = StringUtil2.mask(catalogName);
              schemaName = StringUtil2.mask(schemaName);
              procedureName = StringUtil2.mask(procedureName);
              mod = true;
            }
            if (mod) {
              // The rebuilt entry copies the procedure type, hidden flag and description from the
              // original.
              procedures[idx] = SpInfo.createFrom(procedureInfo, catalogName, schemaName, procedureName, procedureInfo.getProcedureType(), procedureInfo.getIsHidden(), procedureInfo.getDescription());
            }
          }
        }
      }
      logSuccess("Executed procedure schema query: [{0}]", procedure, procedures, System.currentTimeMillis() - startTime);
      return procedures;
    } catch (Exception ex) {
      logError(1, "Executed procedure schema query: [{0}]", procedure, "Error: {0}", ex);
      throw ex;
    }
  }

  /**
   * Returns metadata information about the parameters of a stored procedure.
   *
   * @param catalog The catalog to query.
   * @param schema The schema to query.
   * @param procedure The procedure or characters designating the procedure to query.
   */
  @Override
  public SpParameterInfo[] getProcedureParameters(String catalog, String schema, String procedure) throws Exception {
    logStart("Executing procedure parameters schema query: [{0}]", procedure);
    long startTime = System.currentTimeMillis(); 
    try {
      SpParameterInfo[] parameters = getNext().getProcedureParameters(catalog, schema, procedure);
      if (parameters != null) {
        MetadataSettings settings = connection.metadataSettings();
        // paramTypeFix is an extra trigger here, so the loop can run with every name setting at
        // its default just to remap result parameters.
        if (settings.maskNames || !settings.catalogsEnabled || !settings.schemasEnabled || settings.paramTypeFix) {
          for (int idx = 0; idx < parameters.length; idx++) {
            SpParameterInfo parameter = parameters[idx];
            String catalogName = parameter.getCatalogName();
            String schemaName = parameter.getSchemaName();
            String procedureName = parameter.getProcedureName();
            String parameterName = parameter.getParameterName();
            int paramType = parameter.getParamType();
            boolean mod = false;
            if (!settings.catalogsEnabled && catalogName != null) {
              catalogName = null;
              mod = true;
            }
            if (!settings.schemasEnabled && schemaName != null) {
              schemaName = null;
              mod = true;
            }
            // Parameter type 3 is reported as type 4 when the fix is enabled.
            if (settings.paramTypeFix && paramType == java.sql.DatabaseMetaData.procedureColumnResult) {
              paramType = java.sql.DatabaseMetaData.procedureColumnOut;
              mod = true;
            }
            if (settings.maskNames) {
              catalogName = StringUtil2.mask(catalogName);
              schemaName = StringUtil2.mask(schemaName);
              procedureName = StringUtil2.mask(procedureName);
              parameterName = StringUtil2.mask(parameterName);
              mod = true;
            }
            if (mod) {
              // The rebuild copies ordinal, id, data type, size, precision, scale, nullability,
              // required flag, type name and description, and takes the possibly remapped
              // paramType.
              parameters[idx] = SpParameterInfo.createFrom(parameter, 
                  parameter.getOrdinal(), parameter.getId(),
                  catalogName, schemaName, procedureName,
                  parameterName, paramType, 
                  parameter.getDataType(), parameter.getColumnSize(),
                  parameter.getPrecision(), parameter.getScale(),
                  parameter.getIsNullable(), parameter.getIsRequired(), 
                  parameter.getDataTypeName(), parameter.getDescription());
            }
          }
        }
      }
      logSuccess("Executed procedure parameters schema query: [{0}]", procedure, parameters, System.currentTimeMillis() - startTime);
      return parameters;
    } catch (Exception ex) {
      logError(1, "Executed procedure parameters schema query: [{0}]", procedure, "Error: {0}", ex);
      throw ex;
    }
  }

  /**
   * Returns metadata information about the functions available to the data source.
   *
   * @param catalog The catalog to query.
   * @param schema The schema to query.
   * @param function The procedure or characters designating the function to query.
   */
  @Override
  public SpInfo[] getFunctions(String catalog, String schema, String function) throws Exception {
    logStart("Executing procedure schema query: [{0}]", function);
    long startTime = System.currentTimeMillis(); 
    try {
      SpInfo[] functions = getNext().getFunctions(catalog, schema, function);
      if (functions != null) {
        MetadataSettings settings = connection.metadataSettings();
        // Functions use the same log messages as procedures, so the log alone does not tell the
        // two queries apart.
        if (settings.maskNames || !settings.catalogsEnabled || !settings.schemasEnabled) {
          for (int idx = 0, count = functions.length; idx < count; idx++) {
            SpInfo procedure = functions[idx];
            String catalogName = procedure.getCatalogName();
            String schemaName = procedure.getSchemaName();
            String procedureName = procedure.getProcedureName();
            boolean mod = false;
            if (!settings.catalogsEnabled && catalogName != null) {
              catalogName = null;
              mod = true;
            }
            if (!settings.schemasEnabled && schemaName != null) {
              schemaName = null;
              mod = true;
            }
            if (settings.maskNames) {
              catalogName = StringUtil2.mask(catalogName);
              schemaName = StringUtil2.mask(schemaName);
              procedureName = StringUtil2.mask(procedureName);
              mod = true;
            }
            if (mod) {
              // Unlike getProcedures, this rebuild also carries the specific name over from the
              // original.
              functions[idx] = SpInfo.createFrom(procedure, catalogName, schemaName, procedureName, procedure.getSpecificName(), procedure.getProcedureType(), procedure.getIsHidden(), procedure.getDescription());
            }
          }
        }
      }
      logSuccess("Executed procedure schema query: [{0}]", function, functions, System.currentTimeMillis() - startTime);
      return functions;
    } catch (Exception ex) {
      logError(1, "Executed procedure schema query: [{0}]", function, "Error: {0}", ex);
      throw ex;
    }
  }

  /**
   * Returns metadata information about the parameters of a function available to the data source.
   *
   * @param catalog The catalog to query.
   * @param schema The schema to query.
   * @param function The procedure or characters designating the function to query.
   */
  @Override
  public SpParameterInfo[] getFunctionParameters(String catalog, String schema, String function) throws Exception {
    logStart("Executing procedure parameters schema query: [{0}]", function);
    long startTime = System.currentTimeMillis(); 
    try {
      SpParameterInfo[] parameters = getNext().getFunctionParameters(catalog, schema, function);
      if (parameters != null) {
        MetadataSettings settings = connection.metadataSettings();
        // paramTypeFix is not part of this guard and no remapping happens below, so function
        // parameter types are returned as the inner layer reports them.
        if (settings.maskNames || !settings.catalogsEnabled || !settings.schemasEnabled) {
          for (int idx = 0; idx < parameters.length; idx++) {
            SpParameterInfo parameter = parameters[idx];
            String catalogName = parameter.getCatalogName();
            String schemaName = parameter.getSchemaName();
            String procedureName = parameter.getProcedureName();
            String parameterName = parameter.getParameterName();
            boolean mod = false;
            if (!settings.catalogsEnabled && catalogName != null) {
              catalogName = null;
              mod = true;
            }
            if (!settings.schemasEnabled && schemaName != null) {
              schemaName = null;
              mod = true;
            }
            if (settings.maskNames) {
              catalogName = StringUtil2.mask(catalogName);
              schemaName = StringUtil2.mask(schemaName);
              procedureName = StringUtil2.mask(procedureName);
              parameterName = StringUtil2.mask(parameterName);
              mod = true;
            }
            if (mod) {
              // Also carries the specific name, and keeps the parameter type from the original
              // unchanged.
              parameters[idx] = SpParameterInfo.createFrom(parameter, 
                  parameter.getOrdinal(), parameter.getId(),
                  catalogName, schemaName, procedureName,
                  parameter.getSpecificName(),
                  parameterName, 
                  parameter.getParamType(),
                  parameter.getDataType(), parameter.getColumnSize(),
                  parameter.getPrecision(), parameter.getScale(),
                  parameter.getIsNullable(), parameter.getIsRequired(), 
                  parameter.getDataTypeName(), parameter.getDescription());
            }
          }
        }
      }
      logSuccess("Executed procedure parameters schema query: [{0}]", function, parameters, System.currentTimeMillis() - startTime);
      return parameters;
    } catch (Exception ex) {
      logError(1, "Executed procedure parameters schema query: [{0}]", function, "Error: {0}", ex);
      throw ex;
    }
  }


  /**
   * Returns metadata information about the indexes available to the data source.
   * 
   * <p>
   * Each index is described by a {@link IndexInfo} object containing the index name,
   * the table and column names, and available metadata.
   *
   * @param catalog The catalog to query.
   * @param schema The schema to query.
   * @param table The table or characters designating the table.
   */
  @Override
  public IndexInfo[] getIndexes(String catalog, String schema, String table) throws Exception {
    logStart("Executing indexes schema query: [{0}]", table);
    long startTime = System.currentTimeMillis(); 
    try {
      IndexInfo[] indexes = getNext().getIndexes(catalog, schema, table);
      if (indexes != null) {
        MetadataSettings settings = connection.metadataSettings();
        // Same guard as the other queries; index name and column name are both masked along with
        // the table.
        if (settings.maskNames || !settings.catalogsEnabled || !settings.schemasEnabled) {
          for (int idx = 0; idx < indexes.length; idx++) {
            IndexInfo index = indexes[idx];
            String catalogName = index.getCatalogName();
            String schemaName = index.getSchemaName();
            String tableName = index.getTableName();
            String columnName = index.getColumnName();
            String indexName = index.getIndexName();
            boolean mod = false;
            if (!settings.catalogsEnabled && catalogName != null) {
              catalogName = null;
              mod = true;
            }
            if (!settings.schemasEnabled && schemaName != null) {
              schemaName = null;
              mod = true;
            }
            if (settings.maskNames) {
              catalogName = StringUtil2.mask(catalogName);
              schemaName = StringUtil2.mask(schemaName);
              tableName = StringUtil2.mask(tableName);
              columnName = StringUtil2.mask(columnName);
              indexName = StringUtil2.mask(indexName);
              mod = true;
            }
            if (mod) {
              // Note the argument order: createFrom takes the index name before the column name.
              indexes[idx] = IndexInfo.createFrom(index, catalogName, schemaName, tableName, indexName, columnName, index.getIsUnique(), index.getIsprimary(), index.getType(), index.getSortOrder(), index.getOrdinal());
            }
          }
        }
      }
      logSuccess("Executed  indexes schema query: [{0}]", table, indexes, System.currentTimeMillis() - startTime);
      return indexes;
    } catch (Exception ex) {
      // Exceptions that ErrorFactory classes as warnings are logged at level 2 with a "Warning:"
      // prefix; all others at level 1 as errors.
      if (ErrorFactory.isWarning(ex)) {
        logError(2, "Executed  indexes schema query: [{0}]", table, "Warning: {0}", ex);
      } else {
        logError(1, "Executed  indexes schema query: [{0}]", table, "Error: {0}", ex);
      }
      // Rethrown in both branches, so a warning still ends the call with an exception.
      throw ex;
    }
  }

  /**
   * The level 2 check comes before any formatting, so nothing is built when that level is off; a
   * null name is shown as "<NULL>".
   */
  private void logStart(String format, String metadataName) {
    ILogger logger = this.connection.getLogger();
    if (logger == null || !logger.isEnabled(2, LogCategory.METADATA)) return;
    String name = metadataName == null ? "<NULL>" : metadataName;
    String message = MessageFormatter.format(format, new Object[] { name });
    this.connection.log(logger, 2, LogCategory.METADATA, message);
  }

  /**
   * Builds the header from format with the name in {0}, a space, then the count and elapsed time,
   * e.g. table "Orders" with 5 rows in 12 ms gives "... Table: [Orders] Success: 5 results (12
   * ms)".
   */
  private void logSuccess(String format, String metadataName, IExtraInfo[] info, long elapsed) {
    ILogger logger = this.connection.getLogger();
    if (logger == null || !logger.isEnabled(1, LogCategory.METADATA)) return;
    String name = metadataName == null ? "<NULL>" : metadataName;
    // A null result counts as 0 results.
    int count = info == null ? 0 : info.length;
    String message = StringUtil2.format("{0}{1}{2}",
      new String[] { 
        MessageFormatter.format(format, new Object[] { name }),
        " ", 
        MessageFormatter.format("Success: {0} results ({1} ms)", count, elapsed)
      });
    this.connection.log(logger, 1, LogCategory.METADATA, message);
  }

  /**
   * errorLevel decides both whether the logger is enabled and the level the message is written at,
   * letting getIndexes log warnings and errors differently.
   */
  private void logError(int errorLevel, String format, String metadataName, String errorFormat, Exception ex) {
    ILogger logger = this.connection.getLogger();
    if (logger == null || !logger.isEnabled(errorLevel, LogCategory.METADATA)) return;
    String name = metadataName == null ? "<NULL>" : metadataName;
    String message = StringUtil2.format("{0}{1}{2}",
      new String[] { 
        MessageFormatter.format(format, new Object[] { name }),
        " ",
        MessageFormatter.format(errorFormat, new Object[] { StringUtil2.describe(ex) })
      });
    this.connection.log(logger, errorLevel, LogCategory.METADATA, message);
  }

  @Override
  public IResultSet getRelationalCatalogs(String aLike) throws Exception {
    // Delegates only when the inherited field a implements IRelationalDataAccess; otherwise
    // returns null without logging.
    if (this.a instanceof IRelationalDataAccess) return ((IRelationalDataAccess) this.a).getRelationalCatalogs(aLike);
    return null;
  }

  @Override
  public IResultSet getRelationalUsers(String aLike) throws Exception {
    // Same conditional delegation as getRelationalCatalogs, returning null when the check fails.
    if (this.a instanceof IRelationalDataAccess) return ((IRelationalDataAccess) this.a).getRelationalUsers(aLike);
    return null;
  }

  @Override
  public void changeCatalog(String aCatalogName) throws Exception {
    // When the check fails the catalog change is silently skipped.
    if (this.a instanceof IRelationalDataAccess) ((IRelationalDataAccess) this.a).changeCatalog(aCatalogName);
  }

  @Override
  public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int direction) throws Exception {
    // Passed straight to getNext() with no logging and no masking or dropping of catalog or schema
    // names.
    return getNext().getForeignKeys(catalog, schema, table, direction);
  }

  /**
   * Collects the tables, adding the ones named in the table and view type settings,
   * then applies the catalog, schema, masking and views-as-tables settings.
   */
  private TableInfo[] fetchTables(String catalog, String schema, String tableName, String[] tableTypes) throws Exception {
    // Called by getTables and by itself; the nested call adds views when views are reported as
    // tables.
    ConnectionContext context = this.connection;
    // Reloads settings before reading them, as getCatalogs does.
    context.settings.load(context);
    MetadataSettings settings = context.settings;
    Map typesMap = StringUtil2.asMap(tableTypes);

    String tableTypeString = null;
    String viewTypeString = null;
    boolean fullType = false;
    // When typesMap is null both configured lists apply; otherwise each list applies only if its
    // type, TABLE or VIEW, was requested.
    if (typesMap == null) {
      tableTypeString = settings.tableTypeName;
      viewTypeString = settings.viewTypeName;
    } else {
      if (typesMap.containsKey("TABLE")) tableTypeString = settings.tableTypeName;
      if (typesMap.containsKey("VIEW")) viewTypeString = settings.viewTypeName;
    }
    TableInfoList result = new TableInfoList();
    IDataAccess da = getNext();
    // With no configured names in play, the inner layer answers the request as given.
    if (StringUtil2.isEmpty(tableTypeString) && StringUtil2.isEmpty(viewTypeString)) {
      result.addAll(da.getTables(catalog, schema, tableName, tableTypes));
      if (tableTypes == null) {
        fullType = true;
      } else {
        for (int idx = 0; idx < tableTypes.length; idx++) {
          String type = tableTypes[idx];
          // fullType is set when no filter was given or any requested type has TableKind 1; it
          // later blocks the extra view fetch.
          if (context.TableKind(type) == 1) {
            fullType = true;
          }
        }
      }
    } else {
      if (!StringUtil2.isEmpty(tableTypeString)) {
        // standardTypes holds every table the inner layer reports for the table type filters; the
        // requested names are matched against it.
        TableInfoList standardTypes = new TableInfoList(da.getTables(catalog, schema, tableName, context.typeFilters().getTableTypes()));
        TableInfoList requestedTypes = new TableInfoList();
        // hasRest is true when the configured list contains "*", meaning all standard tables are
        // included as well as the named ones.
        boolean hasRest = addTablesByName(tableTypeString, requestedTypes, true, catalog, schema);
        if (hasRest) {
          result.addFrom(standardTypes);
        }
        // Example: list "Orders, Extra" with standard tables Orders and Customers yields the
        // standard Orders entry plus a new Extra entry; "*, Extra" yields Orders, Customers and
        // Extra.
        for (TableInfo requested: requestedTypes.getItems()) {
          int idxStandard = standardTypes.findTableIndex(requested.getCatalogName(), requested.getSchemaName(), requested.getTableName());
          if (idxStandard > -1) {
            // With "*" the standard entry was already added by addFrom, so it is not added twice.
            if (!hasRest) result.add(standardTypes.getTableInfo(idxStandard));
          } else {
            // A name missing from the standard list is still returned, using the entry built by
            // addTablesByName.
            result.add(requested);
          }
        }
      }
      if (!StringUtil2.isEmpty(viewTypeString)) {
        TableInfoList standardTypes = new TableInfoList(da.getTables(catalog, schema, tableName, context.typeFilters().getViewTypes()));
        // Once views are fetched here, fullType blocks the later call that would add views again.
        fullType = true;
        TableInfoList requestedTypes = new TableInfoList();
        boolean hasRest = addTablesByName(viewTypeString, requestedTypes, false, catalog, schema);
        if (hasRest) {
          result.addFrom(standardTypes);
        }
        for (TableInfo requested: requestedTypes.getItems()) {
          int idxStandard = standardTypes.findTableIndex(requested.getCatalogName(), requested.getSchemaName(), requested.getTableName());
          if (idxStandard > -1) {
            if (!hasRest) result.add(standardTypes.getTableInfo(idxStandard));
          } else {
            result.add(requested);
          }
        }
      }
    }
    // Rewriting happens after all sources are merged, so configured and standard entries are
    // treated alike.
    if (settings.maskNames || !settings.catalogsEnabled || !settings.schemasEnabled || settings.viewsAsTables) {
      // count is fixed before the loop; rows added later by the nested call were already rewritten
      // by that call and are not rewritten again.
      for (int idx = 0, count = result.size(); idx < count; idx++) {
        TableInfo table = result.getTableInfo(idx);
        String catalogName = table.getCatalogName();
        String schemaName = table.getSchemaName();
        String tableNameStr = table.getTableName();
        String tableType = table.getTableType();
        boolean mod = false;
        if (!settings.catalogsEnabled && catalogName != null) {
          catalogName = null;
          mod = true;
        }
        if (!settings.schemasEnabled && schemaName != null) {
          schemaName = null;
          mod = true;
        }
        if (settings.maskNames) {
          catalogName = StringUtil2.mask(catalogName);
          schemaName = StringUtil2.mask(schemaName);
          tableNameStr = StringUtil2.mask(tableNameStr);
          mod = true;
        }
        // With viewsAsTables, any row whose type is one of the view types is reported as "TABLE".
        if (settings.viewsAsTables && StringUtil2.contains(context.typeFilters().getViewTypes(), tableType)) {
          tableType = "TABLE";
          mod = true;
        }
        if (mod) {
          result.set(idx, TableInfo.createFrom(table, catalogName, schemaName, tableNameStr, tableType, table.getProperties(), table.getRemark(), table.getIsHidden()));
        }
      }
    }
    boolean fTableViews = false;
    // Views are folded into tables only when TABLE was requested or no filter was given.
    if (settings.viewsAsTables) {
      if (typesMap != null) { 
        fTableViews = typesMap.containsKey("TABLE");
      } else {
        fTableViews = true;
      }
    }
    // The nested call passes the view types as its filter, so it calls itself again only if that
    // list contains TABLE and nothing there sets fullType.
    if (fTableViews && !fullType) {
      result.addAll(fetchTables(catalog, schema, tableName, context.typeFilters().getViewTypes()));
    }
    return result.getTableInfos();
  }

  /**
   * Parses a comma separated list of table names into {@code tables}, skipping names
   * outside the effective catalog and schema. Returns true if the list contains "*".
   */
  private boolean addTablesByName(String tableList, TableInfoList tables, boolean tableType, String catalog, String schema) throws Exception {
    // An empty list adds nothing and reports no "*".
    if (StringUtil2.isEmpty(tableList)) {
      return false;
    }
    boolean supportsOnlyCatalogOrSchema = this.connection.getBooleanOption(DbOptions.SupportsOnlyCatalogOrSchema, false);
    boolean supportsMultipleCatalogs = this.connection.getBooleanOption(DbOptions.SupportsMultipleCatalogs, false);
    boolean supportsMultipleSchemas = this.connection.getBooleanOption(DbOptions.SupportsMultipleSchemas, false);
    String currentCatalog = this.connection.getCatalogName();
    String currentSchema = this.connection.getSchemaName();
    // The requested catalog is used only when the source supports several catalogs and one was
    // given; otherwise the connection's current catalog, and likewise for the schema.
    String defaultCatalog = supportsMultipleCatalogs && !StringUtil2.isEmpty(catalog) ? catalog : currentCatalog;
    String defaultSchema = supportsMultipleSchemas && !StringUtil2.isEmpty(schema) ? schema : currentSchema;
    
    boolean fFull = false;
    
    SqlTokenizer tokens = new SqlTokenizer(tableList);
    while (!tokens.EOF()) {
      // Commas between names are consumed here; any other position is parsed as one table name.
      if ((tokens.LookaheadToken2().equals(","))) {
        tokens.NextToken();
      } else {
        SqlTable parsedTable = SqlTableParser.parse(tokens);
        // "*" only sets the flag; no entry is added for it.
        if (parsedTable.getFullName().equals("*")) {
          fFull = true;
          continue;
        }
        String tableCatalog = parsedTable.getCatalog();
        String tableSchema = parsedTable.getSchema();
        // When the source supports only catalogs or only schemas, a one-level qualifier is read as
        // the supported level, e.g. "sales.Orders" gets catalog "sales" and no schema when several
        // catalogs are supported.
        if (supportsOnlyCatalogOrSchema) {
          if (supportsMultipleCatalogs) {
            tableCatalog = tableSchema;
            tableSchema = null;
          } else if (supportsMultipleSchemas) {
            tableCatalog = null;
          }
        }
        // Names whose explicit catalog or schema differs from a non-empty default are skipped;
        // e.g. with default schema "dbo", "other.Items" is dropped and "Orders" kept.
        if (tableCatalog != null && !StringUtil2.isEmpty(defaultCatalog) && !StringUtil2.sameName(tableCatalog, defaultCatalog)
              || tableSchema != null && !StringUtil2.isEmpty(defaultSchema) && !StringUtil2.sameName(tableSchema, defaultSchema)) {
          continue;
        }
        // Missing parts are filled from the defaults, so "Orders" with catalog "main" and schema
        // "dbo" becomes main.dbo.Orders.
        if (tableCatalog == null) tableCatalog = defaultCatalog;
        if (tableSchema == null) tableSchema = defaultSchema;
        String tableName = parsedTable.getName();
        // The entry's type is "TABLE" or "VIEW" according to the tableType flag, with the other
        // attributes left null or false.
        TableInfo table = new TableInfo(tableCatalog, tableSchema, tableName, tableType ? "TABLE" : "VIEW", null, null, false, null);
        tables.add(table);
      }
    }
    // Returns whether "*" appeared anywhere in the list, independent of how many names were added.
    return fFull;
  }
}
