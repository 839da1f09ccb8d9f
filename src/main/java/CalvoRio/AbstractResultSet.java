/*
 * Row cursor base over a parsed select statement. Subclasses supply the row count, row loading and
 * raw column reads; this class resolves column metadata, moves a zero-based cursor and converts
 * raw values to the requested SQL types. initialize builds a metadata source if none was set, then
 * resolves each selected column and prepares its handler. getValue works only after the cursor is
 * on a row. Extension columns are answered from a property set. Streamed binary columns hand out
 * one input stream at a time, which is closed on reset, on close or on the next stream request.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ErrorSource;
import cdata.sql.MetaInfo;
import cdata.sql.SqlCollection;
import cdata.sql.SqlColumn;
import cdata.sql.SqlColumnMeta;
import cdata.sql.SqlGeneralColumn;
import cdata.sql.SqlStatement;
import cdata.sql.SqlTable;
import cdata.sql.UnsignedDataTypes;

import java.io.InputStream;
import java.sql.Types;
import java.util.Hashtable;

public abstract class AbstractResultSet extends PagedResultSet
{
	/**
	 * The select statement being read. The constructor copies its table and columns, and
	 * initColumns falls back to its table for a column's alias.
	 */
	protected SqlStatement statement3;

	protected SqlTable table;

	protected SqlCollection<SqlColumn> columns;

	/**
	 * Indexed like columns: holds the property name for extension columns and an empty slot for
	 * others. It stays null until setProperties builds it.
	 */
	protected String[] columnNames;

	protected MetadataSource metadataSource;

	/**
	 * Zero-based current row, or -1 before the first next or absolute call.
	 */
	protected int rowIndex;

	protected boolean readOnly;

	/**
	 * Starts at -1 and keeps that value until setRowsAffected is called.
	 */
	private int rowsAffected;

	private BinaryHandler binaryHandler;

	private InputStream stream;

	/**
	 * Row and column of the currently open stream, or -1 when none is open. getStream compares
	 * them to refuse a second read of the same cell.
	 */
	private int streamRow;

	private int streamColumn;

	private Object[] cachedValues;

	private PropertySet properties;

	/**
	 * A null select leaves table and columns null, and initColumns then builds an empty metadata
	 * array.
	 */
	protected AbstractResultSet(ConnectionSettings props, SqlStatement select)
	{
		super(props, null);
		this.statement3 = select;

		if (select != null)
		{
			this.table = select.getTable();
			this.columns = select.getColumns();
		}
		else
		{
			this.table = null;
			this.columns = null;
		}

		this.rowsAffected = -1;
		this.rowIndex = -1;
		this.streamRow = -1;
		this.streamColumn = -1;

		this.columnNames = null;
	}

	/**
	 * The order matters: initColumns needs the metadata source, and the column handlers are
	 * prepared only after the metadata array exists.
	 */
	public void initialize(Hashtable<String, ColumnLookup> columnLookups) throws Exception
	{
		if (this.metadataSource == null)
		{
			this.metadataSource = new MetadataBuilder(this.statement, this.statement3, columnLookups, this.statement.getBooleanOption(DbOptions.FlexibleSchema, false));
		}

		this.initColumns(this.columns);
		this.initColumnHandlers();
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public void setRowsAffected(int rowsAffected)
	{
		this.rowsAffected = rowsAffected;
	}

	public void setMetadataSource(MetadataSource metadataSource)
	{
		this.metadataSource = metadataSource;
	}

	/**
	 * Column names are built once, from the ExtensionType that createColumnMeta stores on each
	 * column. Calling this after initialize lets extension columns be recognised.
	 */
	public void setProperties(PropertySet values)
	{
		this.properties = values;
		if (this.columnNames == null)
		{
			this.buildColumnNames();
		}
	}

	public Object getValueHandle()
	{
		return null;
	}

	public void reset(Object state)
	{
		// Returns the cursor to before the first row and drops any open stream, so a stream cannot
		// outlive the row it was read from.
		this.rowIndex = -1;
		this.closeStream();
		this.streamRow = -1;
		this.streamColumn = -1;
		this.cachedValues = null;
	}

	@Override
	abstract public int getRowCount();

	@Override
	public boolean previous() throws Exception
	{
		// Stops at row 0. For example, rowIndex 1 becomes 0 and returns true, and a second call
		// returns false and leaves the cursor at 0.
		if (this.rowIndex > 0)
		{
			--this.rowIndex;
			return true;
		}
		return false;
	}

	@Override
	public boolean next() throws Exception
	{
		int count = this.getRowCount();
		if (logger!=null && logger.getVerbosity() >= 6)
		{
			logger.log(6, LogCategory.QUERY, "QueryRS.Cursor: {0} of {1}", rowIndex + 1, count);
		}

		// With count 3 the cursor moves from -1 to 0, 1 and 2, and the fourth call returns false.
		// An empty result (count 0) returns false at once.
		if (this.rowIndex < (count - 1))
		{
			++this.rowIndex;
			return true;
		}
		return false;
	}

	@Override
	public boolean absolute(int rowIndexNumber) throws Exception
	{
		int count = this.getRowCount();
		// Accepts -1 through count - 1 and stores the value as the zero-based rowIndex. With count
		// 5, the value 4 is accepted and 5 throws.
		if (rowIndexNumber < -1 || rowIndexNumber >= count)
		{
			throw ErrorFactory.create(ErrorSource.CORE, "Index out of range: The index must be between 1 and {0}.", 0, count);
		}
		this.rowIndex = rowIndexNumber;
		return true;
	}

	abstract void loadRow(Object state) throws Exception;

	@Override
	public void close() throws Exception
	{
		// Releases the statement references and the open stream before the base class closes.
		this.statement3 = null;
		this.table = null;
		this.columns = null;
		this.rowsAffected = -1;
		this.rowIndex = -1;
		this.properties = null;
		this.metadataSource = null;
		this.closeStream();
		super.close();
	}

	@Override
	public Object getValue(int index) throws Exception
	{
		// Passes scale -1 so that convertValue takes the scale of a NUMERIC or DECIMAL column from
		// its metadata.
		return this.convertValue(index, ColumnInfo.DATA_TYPE_NOT_SPECIFIED, -1);
	}

	@Override
	public Object getValue(int index, int targetType) throws Exception
	{
		return this.convertValue(index, targetType, -1);
	}

	abstract protected Object readColumn(int index) throws Exception;

	@Override
	public int getRowsAffected() throws Exception
	{
		return this.rowsAffected;
	}

	@Override
	public int getRow() throws Exception
	{
		return this.rowIndex;
	}

	private void buildColumnNames()
	{
		// Slots stay null for columns without an ExtensionType, and convertValue reads those from
		// the row instead.
		this.columnNames = new String[this.columns.size()];
		for (int i = 0; i < this.columns.size(); ++i)
		{
			SqlColumn column = this.columns.get(i);
			SqlColumnMeta colMeta = column.getMetadata();
			if (!StringUtil2.isEmpty(colMeta.ExtensionType))
			{
				this.columnNames[i] = colMeta.getInfo().getColumnName();
			}
		}
	}

	public void initColumns(SqlCollection<SqlColumn> columns) throws Exception
	{
		// A null collection yields an empty metadata array. Any column the metadata source cannot
		// find stops initialisation with an error naming its alias or, if it has none, its column
		// name.
		int count = (columns == null ? 0 : columns.size());
		this.metadata = new ColumnInfo[count];
		for (int i = 0; i < count; ++i)
		{
			SqlColumn column = columns.get(i);
			ColumnInfo metaColumn = this.metadataSource.findColumn(this.table, column);
			if (metaColumn == null)
			{
				throw ErrorFactory.create(ErrorSource.CORE, "The column '{0}' was not found.", new Object[] {(column.hasAlias() ? column.getAlias() : column.getColumnName())});
			}

			String tableName = metaColumn.getTableName();
			String tableAlias = null;
			// A table name of null marks a computed column. Otherwise the alias comes from the
			// column's own table, then from the statement's table, and falls back to the table
			// name itself when neither exists.
			if (StringUtil2.isEmpty(tableName))
			{
				tableName = null;
			}
			else
			{
				SqlTable colTable = column.getTable();
				if (colTable == null)
				{
					colTable = this.statement3.getTable();
				}

				tableAlias = (colTable == null ? tableName : colTable.getAlias());
			}

			// The metadata array index matches the column's position, which convertValue and the
			// column handlers rely on.
			this.metadata[i] = MetaInfo.createFrom(i, tableName, tableAlias, metaColumn.getColumnName(), column.getAlias(), metaColumn);
			column.setMetadata(this.createColumnMeta(column, this.metadata[i]));
		}
	}

	private SqlColumnMeta createColumnMeta(SqlColumn col, ColumnInfo meta)
	{
		// OriginalName is decided by later steps overriding earlier ones: the column name, then
		// the internal column name, then the alias for non-general columns, then the alias when
		// the source resolves aliases. Empty values become "" so that later comparisons never see
		// null.
		SqlColumnMeta colMeta = new SqlColumnMeta(meta);
		colMeta.OriginalName = colMeta.getInfo().getColumnName();
		String alias = col.getAlias();
		if (StringUtil2.isEmpty(colMeta.OriginalName))
		{
			colMeta.OriginalName = "";
		}

		if (StringUtil2.isEmpty(alias))
		{
			alias = "";
		}

		// Unless the CaseSensitive option is set, the alias is lower-cased, so an alias of "Total"
		// becomes "total".
		if (!this.statement.getBooleanOption(DbOptions.CaseSensitive, false))
		{
			alias = alias.toLowerCase();
		}

		String colExtensionType = colMeta.getInfo().getExtraInfo("extension");
		if (!StringUtil2.isEmpty(colExtensionType))
		{
			colMeta.ExtensionType = colExtensionType;
		}

		String tableName = colMeta.getInfo().getTableName();
		// Columns without a table name of their own are attributed to the statement's table before
		// the internal-name check.
		if (StringUtil2.isEmpty(tableName) && this.table != null)
		{
			tableName = this.table.getName();
		}

		if (this.statement != null && !StringUtil2.isEmpty(tableName) && this.statement.getBooleanOption(DbOptions.UseInternalName, false) && !TypeUtil.isSystemTable(tableName))
		{
			String infoColName = meta.getExtraInfo("internalcolumnname");
			if (!StringUtil2.isEmpty(infoColName))
			{
				colMeta.OriginalName = infoColName;
			}
		}

		// Only non-general columns, for example expressions, are renamed to their alias here;
		// general columns keep the name chosen above.
		if (!(col instanceof SqlGeneralColumn))
		{
			colMeta.OriginalName = alias;
		}

		if (this.statement.getBooleanOption(DbOptions.SourceResolvesAliases, false) && this.table != null && !TypeUtil.isSystemTable(this.table.getName()) && col.hasAlias())
		{
			colMeta.OriginalName = alias;
		}

		return colMeta;
	}

	private Object convertValue(int index, int type, int scale) throws Exception
	{
		// Reading before next or absolute has placed the cursor is rejected.
		if (this.rowIndex == -1)
		{
			throw ErrorFactory.create(ErrorSource.CORE, "You must iterate through the result set and check for the next row before reading from it.");
		}

		ColumnInfo colMeta = this.metadata[index];
		int dbType = colMeta.getDataType();
		if (type == ColumnInfo.DATA_TYPE_NOT_SPECIFIED)
		{
			type = dbType;
		}

		// NUMERIC and DECIMAL fall through to the default branch after taking the column's scale;
		// other types leave scale at -1.
		switch (dbType)
		{
		case Types.NUMERIC:
		case Types.DECIMAL:
			if (scale == -1)
			{
				scale = colMeta.getScale();
			}
		default:
			break;
		}

		// extension columns are served from the property set instead of the row
		if (this.columnNames != null)
		{
			String colName = this.columnNames[index];
			if (!StringUtil2.isEmpty(colName))
			{
				return this.properties.get(colName);
			}
		}

		Object valueInstance = this.readColumn(index);
		// A stream is returned only when binary data is requested from a BINARY or VARBINARY
		// column flagged for stream format, a binary handler is configured and the raw value is a
		// String. Every other case goes through the column handler.
		if (type == Types.BINARY || type == Types.VARBINARY || type == Types.LONGVARBINARY)
		{
			if (dbType == Types.BINARY || dbType == Types.VARBINARY)
			{
				if (colMeta.getBinaryDataType() == ColumnInfo.BINARY_DATA_FORMAT_STREAM)
				{
					BinaryHandler binaryHandler = this.getBinaryHandler();
					if (binaryHandler != null && valueInstance instanceof String)
					{
						return this.getStream(binaryHandler, colMeta, index, (String)valueInstance);
					}
				}
			}
		}
		else if (type == Types.TINYINT && (dbType == Types.BINARY || dbType == Types.VARBINARY || dbType == Types.LONGVARBINARY || dbType == Types.BLOB))
		{
			// A request for TINYINT from any binary or BLOB column is refused before conversion is
			// attempted.
			throw ErrorFactory.create(ErrorSource.CORE, MessageFormatter.format("It doesn't support to convert the '{0}' to '{1}'.", new Object[] {TypeUtil.typeName(dbType), TypeUtil.typeName(type)}));
		}

		ColumnHandler colValue;
		try
		{
			// For unsigned columns the target type is swapped for its unsigned counterpart when
			// the caller asked for the column's own type or a type compatible with the unsigned
			// one.
			if (StringUtil2.toBoolean(colMeta.getExtraInfo("IsUnsigned"), false))
			{
				int tmpType1 = UnsignedDataTypes.convertToUnsignedDataType(dbType);
				if (type == dbType || TypeCompat.isCompatible(type, tmpType1))
				{
					type = tmpType1;
				}
			}

			colValue = this.columnHandlers[index];
			return colValue.convert(valueInstance, type, scale);

		}
		catch (Exception ex)
		{
			// When conversion errors are ignored for this target type, the failure is only logged
			// and the caller gets null.
			if (ignoresConversionErrors(type))
			{
				if (logger != null && logger.isEnabled(0, LogCategory.CONVERSION))
				{
					logger.log(0, LogCategory.CONVERSION, this.buildConversionError(colMeta, valueInstance, type, dbType, ex));
				}
				return null;
			}
			else
			{
				String errMsg = this.buildConversionError(colMeta, valueInstance, type, dbType, ex);
				// When customer data is hidden, the cause is not chained, so its message and the
				// raw value stay out of the thrown error.
				if (hideCustomerData)
				{
					throw ErrorFactory.create(ErrorSource.CORE, errMsg);
				}
				else
				{
					throw ErrorFactory.wrap(ErrorSource.CORE, ex, errMsg);
				}
			}
		}
	}

	/**
	 * Builds the conversion error text. When hideCustomerData is set, the raw value and the
	 * original exception's description are omitted, leaving only the column name and the two type
	 * names.
	 */
	private String buildConversionError(ColumnInfo colMeta, Object colValue, int dataType, int dbType, Exception ex)
	{
		StringBuilder msg = new StringBuilder();
		if (hideCustomerData)
		{
			msg.append("Error obtaining value for column '").append(colMeta.getColumnName()).append("'. ");
		}
		else
		{
			msg.append("Error obtaining value '").append(colValue).append("' for column '").append(colMeta.getColumnName()).append("'. ");
		}

		msg.append("Failed to convert ").append(" ").append("to datatype: ").append("'").append(TypeUtil.typeName(dataType)).append("'. ").append("The original datatype of the column is: ");
		msg.append("'").append(TypeUtil.typeName(dbType)).append("'.");

		if (!hideCustomerData)
		{
			msg.append(" ").append("Original Exception: ").append(StringUtil2.describe(ex));
		}

		return msg.toString();
	}

	private Object getStream(BinaryHandler binaryHandler, ColumnInfo colMeta, int index, String colValue) throws Exception
	{
		// Each cell's stream can be taken only once: a repeat request for the same row and column
		// throws. A request for another cell closes the previous stream first.
		if (this.stream != null)
		{
			if (this.streamRow == this.getRow() && this.streamColumn == index)
			{
				throw ErrorFactory.create(ErrorSource.CORE, "The data has been accessed and is not available for this column or parameter.");
			}

			this.closeStream();
		}

		InputStream dataStream = null;
		PropertySet info = PropertySets.create();
		info.put("Value", colValue);
		// If the statement is not a ConnectionContext, no stream is opened and null is returned,
		// but the row and column are still recorded.
		if (this.statement instanceof ConnectionContext)
		{
			dataStream = binaryHandler.openStream((ConnectionContext)this.statement, colMeta, info);
		}

		this.streamRow = this.getRow();
		this.streamColumn = index;
		return this.stream = dataStream;
	}

	/**
	 * Errors while closing are swallowed, so reset and close always finish clearing the stream
	 * position and cached values.
	 */
	private void closeStream()
	{
		if (this.stream != null)
		{
			try
			{
				this.stream.close();
			}
			catch (Exception ignored)
			{
				;
			}
			finally
			{
				this.stream = null;
			}
		}

		this.streamRow = -1;
		this.streamColumn = -1;
		this.cachedValues = null;
	}

	private BinaryHandler getBinaryHandler() throws Exception
	{
		// The handler class comes from the BinaryDataOperation option and is instantiated on first
		// use, then reused. Without that option this returns null and binary values are converted
		// normally.
		if (this.binaryHandler == null)
		{
			Object optionValue = this.statement.getDbOption(DbOptions.BinaryDataOperation);
			if (optionValue != null)
			{
				this.binaryHandler = ((Class<BinaryHandler>)optionValue).newInstance();
			}
		}

		return this.binaryHandler;
	}
}
