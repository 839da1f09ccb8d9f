/*
 * System table sys_schemas, listing each schema's catalog and schema name plus any custom columns.
 * getRows reads the CatalogName filter value and chooses how to ask the connection for schemas,
 * then turns each SchemaInfo into a row whose values follow the merged column order. A failure
 * during the lookup is rethrown only when shouldThrow says so; otherwise the table yields no rows.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.IDataAccess;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SchemaInfo;
import cdata.sql.SqlQueryStatement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

class SysSchemasTable extends SystemTable {

	public final static int CATALOG_COLUMN = 0;
	public final static int SCHEMA_COLUMN = 1;

	public SysSchemasTable()
	{
		super("sys_schemas");
	}

	@Override
	public void initialize() throws Exception
	{
		columns = new ColumnInfo[2];
		columns[CATALOG_COLUMN] = createColumn(CATALOG_COLUMN, "CatalogName", 255);
		columns[SCHEMA_COLUMN] = createColumn(SCHEMA_COLUMN, "SchemaName", 255);
		super.initialize();
	}

	@Override
	protected DbOptions getCustomizationOption()
	{
		return DbOptions.CustomizedSysSchemas;
	}

	@Override
	public List<ResultRow> getRows(IDataAccess db, QueryContext meta,
			SqlQueryStatement filterPredicate, QueryParameterCollection params) throws Exception
	{
		SchemaInfo[] schemas = null;

		try
		{
			String catalog = getFilterValue(filterPredicate, "CatalogName", params);
			PropertySource conn = (PropertySource)((DriverDataAccess)db).getConnection();
			// A source that filters metadata itself gets the catalog as given; otherwise an empty
			// or pattern catalog requests every schema.
			if (conn.isEnabled(DbOptions.SupportMetaQueryFilter))
			{
				schemas = conn.getSchemas(catalog, true);
			}
			else if (StringUtil2.isNullOrEmpty(catalog) || StringUtil2.isPattern(catalog, (StringBuilder)null))
			{
				schemas = conn.getSchemas((String)null, true);
			}
			else if (conn.getBooleanOption(DbOptions.SupportsMultipleCatalogs, false) || StringUtil2.namesMatch(catalog, conn.getCatalogName()))
			{
				schemas = conn.getSchemas(catalog, true);
			}
			else
			{
				// A catalog other than the connection's own has no schemas here.
				schemas = new SchemaInfo[0];
			}
		}
		catch (Exception e)
		{
			if (shouldThrow(db, meta, e))
			{
				throw e;
			}
		}

		List<ResultRow> rows = new ArrayList<ResultRow>();
		if (schemas != null)
		{
			CustomColumn[] md = getCustomColumns(db);
			ColumnInfo[] cols = mergeColumns(this.columns, md);
			HashMap colskv = buildColumnMap(cols);
			for (SchemaInfo schema : schemas)
			{
				Vector values = new Vector(cols.length);

				// setSize fills the Vector with nulls so values can be set by index; set on an
				// empty Vector would throw.
				values.setSize(cols.length);
				values.set(CATALOG_COLUMN, schema.getCatalogName());
				values.set(SCHEMA_COLUMN, schema.getSchemaName());
				fillCustomValues(md, values, schema);

				RecordValues rec = new RecordValues(false, colskv, values, null);
				DataRecord actualRec = new DataRecord("", rec);
				rows.add(new RecordRow(actualRec, true));
			}
		}
		return rows;
	}
}
