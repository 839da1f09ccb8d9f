/*
 * Describes one column immutably: its ordinal, catalog, schema, table and column names, type code,
 * size, precision, scale, a byte of boolean flags, description, reference and extra info. Every
 * public constructor and factory funnels into the protected constructor, which stores the fields
 * and picks base64 as the binary format for binary and varbinary columns given none. The boolean
 * attributes are packed by InfoUtilities.buildColumnFlags and read back by masking with the FLAG
 * constants. Table and column aliases are accepted by many overloads but never stored. Copies
 * reuse the source's ExtraInfo object unless extra info is passed through ExtraInfo.merge or
 * fromList.
 */
package cdata.sql;

import java.util.Hashtable;
import java.util.List;

public class ColumnInfo implements IExtraInfo {

	private static final int EXTRA_FLAG_ONE = 65536;
	private static final int EXTRA_FLAG_TWO = 131072;

	/**
	 * Type codes for dataType; typeNameOf maps some of them to lower-case names.
	 */
	public static final int DATA_TYPE_NOT_SPECIFIED = -99;
	public static final int DATA_TYPE_BINARY = -2;
	public static final int DATA_TYPE_VARBINARY = -3;
	public static final int DATA_TYPE_LONGVARBINARY = -4;
	public static final int DATA_TYPE_BLOB = 2004;
	public static final int DATA_TYPE_BOOLEAN = 16;
	public static final int DATA_TYPE_DATE = 91;
	public static final int DATA_TYPE_TIMESTAMP = 93;
	public static final int DATA_TYPE_DECIMAL = 3;
	public static final int DATA_TYPE_DOUBLE = 8;
	public static final int DATA_TYPE_TINYINT = -6;
	public static final int DATA_TYPE_SMALLINT = 5;
	public static final int DATA_TYPE_INTEGER = 4;
	public static final int DATA_TYPE_BIGINT = -5;
	public static final int DATA_TYPE_FLOAT = 6;
	public static final int DATA_TYPE_VARCHAR = 12;
	public static final int DATA_TYPE_TIME = 92;
	public static final int DATA_TYPE_OBJECT = 2000;

	public static final int DATA_TYPE_NUMERIC = 2;
	public static final int DATA_TYPE_CHAR = 1;
	public static final int DATA_TYPE_UUID = 66647;
	public static final int DATA_TYPE_LONGVARCHAR = -1;
	public static final int DATA_TYPE_CLOB = 2005;
	public static final int DATA_TYPE_LOCALDATETIME = 132183;

	/**
	 * Bit masks inside the flags byte; each getIs method tests one bit, and all seven together
	 * make 0x7F, so the signed byte stays non-negative.
	 */
	public static final byte FLAG_ISHIDDEN = 0x0001;
	public static final byte FLAG_ISNULLABLE = 0x0002;
	public static final byte FLAG_ISREADONLY = 0x0004;
	public static final byte FLAG_ISKEY = 0x0008;
	public static final byte FLAG_ISAUTOINCREMENT = 0x0010;
	
	public static final byte FLAG_ISDBGENERATED = 0x0020;
	public static final byte FLAG_ISOWNEDBYDB = 0x0040;
	
	/**
	 * Values for binaryDataType; UNKNOW (0) lets the protected constructor switch binary and
	 * varbinary columns to BASE64.
	 */
	public static final int BINARY_DATA_FORMAT_UNKNOW = 0;
	public static final int BINARY_DATA_FORMAT_BASE64 = 1;
	public static final int BINARY_DATA_FORMAT_RAW = 2;
	public static final int BINARY_DATA_FORMAT_STREAM = 3;

	/**
	 * Bit tested by createFrom(ColumnInfo, int) to keep the four names, upper-cased.
	 */
	public static final int OPTION_TO_UPPERCASE = 1;
	
	protected final int ordinal;
	protected final String catalogName;
	protected final String schemaName;
	protected final String tableName;
	protected final String columnName;


	protected final int dataType;
	protected final int columnSize;
	protected final int precision;
	protected final int scale;
	/**
	 * Stored as a byte, so the protected constructor narrows the int format it receives with a
	 * cast.
	 */
	protected final byte binaryDataType;
	protected final byte flags;
	protected final String description;
	protected final String reference;

	/**
	 * Shared by reference between a column and the copies made by clone, createWithOrdinal and the
	 * createFrom overloads.
	 */
	protected final ExtraInfo extraInfo;

	/**
	 * Builds a named column with ordinal -1 and empty catalog, schema and table names; it reaches
	 * the overload that supplies binary format 0, and the column comes out nullable and read-only
	 * with no key, generated or auto-increment bits.
	 */
	public ColumnInfo(String name, String alias) {
		this(-1, "", "", "", "", name, alias, DATA_TYPE_VARCHAR, DATA_TYPE_OBJECT, 0, 0, false, false, false, true, true, false, false, null, null, null);
	}
	
	/**
	 * Standalone column with ordinal -1, empty catalog, schema and table, zero size, precision and
	 * scale, flagged only nullable and read-only.
	 */
	public ColumnInfo(String name, int dataType, int binaryDataFormat) {
		this(-1, "", "", "", "", name, null, dataType, binaryDataFormat, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);
	}
	
	/**
	 * Same as the previous constructor plus an alias, which is passed on but not stored.
	 */
	public ColumnInfo(String name, String alias, int dataType, int binaryDataFormat) {
		this(-1, "", "", "", "", name, alias, dataType, binaryDataFormat, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);
	}
	
	/**
	 * Like the constructor below but with a given ordinal; the table alias does not survive into
	 * the object.
	 */
	public ColumnInfo(int ordinal, String tableName, String tableAlias, String columnName, String columnAlias, int dataType, int binaryDataFormat) {
		this(ordinal, "", "", tableName, tableAlias, columnName, columnAlias, dataType, binaryDataFormat, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);
	}

	public ColumnInfo(String tableName, String tableAlias, String columnName, String columnAlias, int dataType, int binaryDataFormat) {
		this(-1, "", "", tableName, tableAlias, columnName, columnAlias, dataType, binaryDataFormat, 0, 0, 0, false, false, false, true, true, false, false, null, null, null);
	}
	
	/**
	 * Copies rhs under a new ordinal, keeping its flags byte and its extra info object.
	 */
	public ColumnInfo(int ordinal, ColumnInfo rhs) {
		this(ordinal, rhs.catalogName, rhs.schemaName, rhs.tableName, null, rhs.columnName, null, rhs.dataType, rhs.binaryDataType, rhs.columnSize, rhs.precision, rhs.scale, 
				rhs.flags, rhs.description, rhs.reference, rhs.extraInfo);
	}
	
	/**
	 * Copies rhs under a new ordinal and table name; the column name still comes from rhs.
	 */
	public ColumnInfo(int ordinal, String tableName, String tableAlias, ColumnInfo rhs) {
		this(ordinal, rhs.catalogName, rhs.schemaName, tableName, tableAlias, rhs.columnName, null, rhs.dataType, rhs.binaryDataType, rhs.columnSize, rhs.precision, rhs.scale, 
				rhs.flags, rhs.description, rhs.reference, rhs.extraInfo);
	}
	
	/**
	 * Takes ordinal, table and column names from the arguments and the type, size, flags,
	 * description, reference and extra info from rhs.
	 */
	public ColumnInfo(int ordinal, String tableName, String tableAlias, String columnName, String columnAlias, ColumnInfo rhs) {
		this(ordinal, rhs.catalogName, rhs.schemaName, tableName, tableAlias, columnName, columnAlias, rhs.dataType, rhs.binaryDataType, rhs.columnSize, rhs.precision, rhs.scale, 
				rhs.flags, rhs.description, rhs.reference, rhs.extraInfo);
	}

	/**
	 * Passes the table and column names again as their aliases, then continues through the
	 * overload that adds binary format 0.
	 */
	public ColumnInfo(int ordinal, String catalogName, String schemaName, String tableName, String columnName, int dataType, int columnSize, int precision, int scale, boolean isDbGenerated, boolean isOwnedByDb, boolean isHidden, boolean isNullable, boolean isReadonly, boolean isKey, boolean isAutoIncrement, String description, String reference, Hashtable extense) {
		this(ordinal, catalogName, schemaName, tableName, tableName, columnName, columnName, dataType, columnSize, precision, scale, 
				isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadonly, isKey, isAutoIncrement, description, reference, extense);		
	}

	/**
	 * Copies rhs, replacing its extra info with the given extense hashtable.
	 */
	public ColumnInfo(ColumnInfo rhs, Hashtable extense) {
		this(rhs.ordinal, rhs.catalogName, rhs.schemaName, rhs.tableName, null, rhs.columnName, null, rhs.dataType, rhs.binaryDataType, rhs.columnSize, rhs.precision, rhs.scale, 
				rhs.flags, rhs.description, rhs.reference, ExtraInfo.merge(null, extense));
	}
	
	/**
	 * Supplies binaryDataType 0 (UNKNOW), so a binary or varbinary column built through here
	 * always ends up BASE64.
	 */
	public ColumnInfo(int ordinal, String catalogName, String schemaName, String tableName, String tableAlias, String columnName, String columnAlias, int dataType, int columnSize, int precision, 
			int scale, boolean isDbGenerated, boolean isOwnedByDb, boolean isHidden, boolean isNullable, boolean isReadonly, boolean isKey, boolean isAutoIncrement, String description, 
			String reference, Hashtable extense)
	{
		this(ordinal, catalogName, schemaName, tableName, tableAlias, columnName, columnAlias, dataType, 0, columnSize, precision, scale, 
				isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadonly, isKey, isAutoIncrement, description, reference, extense);
	}
	
	/**
	 * Constructor with extense hashtable.
	 */
	public ColumnInfo(int ordinal, String catalogName, String schemaName, String tableName, String tableAlias, 
				String columnName, String columnAlias, int dataType, int binaryDataType, int columnSize, int precision, 
				int scale, boolean isDbGenerated, boolean isOwnedByDb, boolean isHidden, boolean isNullable, boolean isReadonly, 
				boolean isKey, boolean isAutoIncrement, String description, String reference, Hashtable extense) 
	{
		// Packs the seven booleans into one flags byte and wraps the extense hashtable with
		// ExtraInfo.merge on a null base.
		this(	ordinal, 
				catalogName, 
				schemaName, 
				tableName, 
				tableAlias, 
				columnName, 
				columnAlias, 
				dataType, 
				binaryDataType, 
				columnSize, 
				precision, 
				scale, 
				InfoUtilities.buildColumnFlags(isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadonly, isKey, isAutoIncrement), 
				description, 
				reference, 
				ExtraInfo.merge(null, extense));
	}
	
	/**
	 * Takes extra info as a flat string list converted by ExtraInfo.fromList; both aliases are
	 * passed as null.
	 */
	public ColumnInfo(int ordinal, String catalogName, String schemaName, String tableName, String columnName, 
					int dataType, int binaryDataType, int columnSize, int precision, 
					int scale, boolean isDbGenerated, boolean isOwnedByDb, boolean isHidden, 
					boolean isNullable, boolean isReadonly, boolean isKey, boolean isAutoIncrement, 
					String description, String reference, List<String> extrainfo) {
		this(	ordinal, 
				catalogName, 
				schemaName, 
				tableName, 
				null, 
				columnName, 
				null, 
				dataType, 
				binaryDataType, 
				columnSize, 
				precision, 
				scale, 
				InfoUtilities.buildColumnFlags(isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadonly, isKey, isAutoIncrement),
				description, 
				reference, 
				ExtraInfo.fromList(extrainfo));
	}
	
	/**
	 * Constructor with prepared flags and extra info. Binary columns without a binary data type default to base64.
	 */
	protected ColumnInfo(int ordinal, String catalogName, String schemaName, String tableName, String tableAlias, String columnName, 
			String columnAlias, int dataType, int binaryDataType, int columnSize, int precision, 
			int scale, byte flags, String description, String reference, ExtraInfo extense) {

		// The tableAlias and columnAlias parameters are never assigned, which is why both alias
		// getters return null.
		this.ordinal = ordinal;
		this.catalogName = catalogName;
		this.schemaName = schemaName;
		this.tableName = tableName;
		this.columnName = columnName;

		this.dataType = dataType;
		// Only BINARY (-2) and VARBINARY (-3) get the default: VARBINARY with format 0 becomes 1
		// (BASE64), while LONGVARBINARY or BLOB with 0 keep 0. Any other format is narrowed to a
		// byte, so values outside -128..127 wrap.
		if ((this.dataType == DATA_TYPE_BINARY || this.dataType == DATA_TYPE_VARBINARY) && binaryDataType == BINARY_DATA_FORMAT_UNKNOW)
			this.binaryDataType = BINARY_DATA_FORMAT_BASE64;
		else
			this.binaryDataType = (byte) binaryDataType;
		
		this.columnSize = columnSize;
		this.precision = precision;
		this.scale = scale;
		this.flags = flags;
		this.description = description;
		this.reference = reference;
		// The extra info is stored as given, so every copy that passes it along holds the same
		// object.
		this.extraInfo = extense;

	}
	
	/**
	 * Builds a column from the given attributes, keeping the extra info of rhs.
	 */
	public static ColumnInfo createFrom(ColumnInfo rhs, int ordinal, String catalogName, String schemaName, String tableName, String tableAlias, 
			String columnName, String columnAlias, int dataType, int binaryDataType, int columnSize, int precision, 
			int scale, boolean isDbGenerated, boolean isOwnedByDb, boolean isHidden, boolean isNullable, boolean isReadonly, 
			boolean isKey, boolean isAutoIncrement, String description, String reference) 
	{
		// Unlike the other createFrom overloads, every attribute comes from the arguments; only
		// the extra info object is taken from rhs.
		return new ColumnInfo(	ordinal, 
								catalogName, 
								schemaName, 
								tableName, 
								tableAlias, 
								columnName, 
								columnAlias, 
								dataType, 
								binaryDataType, 
								columnSize, 
								precision, 
								scale, 
								InfoUtilities.buildColumnFlags(isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadonly, isKey, isAutoIncrement), 
								description, 
								reference, 
								rhs.extraInfo);

	}	
	
	public static ColumnInfo createWithExtraInfo(int ordinal, String catalogName, String schemaName, String tableName, String columnName, 
										int dataType, int binaryDataType, int columnSize, int precision, 
										int scale, boolean isDbGenerated, boolean isOwnedByDb, boolean isHidden, 
										boolean isNullable, boolean isReadonly, boolean isKey, boolean isAutoIncrement, 
										String description, String reference, ExtraInfo extrainfo) {

		// Stores a ready ExtraInfo directly, without merge or fromList.
		return new ColumnInfo(	ordinal, 
								catalogName, 
								schemaName, 
								tableName, 
								null, 
								columnName, 
								null, 
								dataType, 
								binaryDataType, 
								columnSize, 
								precision, 
								scale, 
								InfoUtilities.buildColumnFlags(isDbGenerated, isOwnedByDb, isHidden, isNullable, isReadonly, isKey, isAutoIncrement),
								description, 
								reference, 
								extrainfo);

	}	
	
	public static ColumnInfo createFrom(ColumnInfo rhs, Hashtable extense) {
		
		// Keeps all attributes of rhs, including its ordinal and flags byte, and combines its
		// extra info with extense through ExtraInfo.merge.
		return new ColumnInfo(	rhs.ordinal, 
								rhs.catalogName, 
								rhs.schemaName, 
								rhs.tableName, 
								null, 
								rhs.columnName, 
								null, 
								rhs.dataType, 
								rhs.binaryDataType, 
								rhs.columnSize, 
								rhs.precision, 
								rhs.scale, 
								rhs.flags, 
								rhs.description, 
								rhs.reference, 
								ExtraInfo.merge(rhs.extraInfo, extense));

	}	

	/**
	 * Copies rhs. With options 0 a plain clone is returned; otherwise the names are only kept
	 * (upper-cased) when OPTION_TO_UPPERCASE is set. The extra info is shared with rhs.
	 * @param rhs
	 * @param options
	 * @return
	 */
	public static ColumnInfo createFrom(ColumnInfo rhs, int options) {
		if (rhs == null)
			return null;
		else {
			if (options == 0)
				return rhs.clone();
			
			// These stay null unless OPTION_TO_UPPERCASE is set, so options 2 yields a copy with
			// all four names null, while options 1 or 3 upper-case them.
			String catalogName = null;
			String schemaName = null;
			String tableName = null;
			String columnName = null;
			
			if ( (options & OPTION_TO_UPPERCASE) > 0){
				catalogName = rhs.getCatalogName();
				schemaName = rhs.getSchemaName();
				tableName = rhs.getTableName();
				columnName = rhs.getColumnName();
				
				// toUpperCase without a locale argument uses the JVM's default locale.
				if (catalogName != null)
					catalogName = catalogName.toUpperCase();
				
				if (schemaName != null)
					schemaName = schemaName.toUpperCase();
				
				if (tableName != null)
					tableName = tableName.toUpperCase();
				
				if (columnName != null)
					columnName = columnName.toUpperCase();
			}
			// shares the extra info of rhs
			return new ColumnInfo(rhs.ordinal, 
					catalogName, 
					schemaName, 
					tableName, 
					null,
					columnName, 
					null, 
					rhs.dataType, 
					rhs.binaryDataType, 
					rhs.columnSize, 
					rhs.precision, 
					rhs.scale, 
					rhs.flags, 
					rhs.description, 
					rhs.reference, 
					rhs.extraInfo);
		}
	}
	
	/**
	 * Identical to clone except that the ordinal is replaced.
	 */
	public static ColumnInfo createWithOrdinal(ColumnInfo rhs, int ordinal) {
		return new ColumnInfo(	ordinal, 
						rhs.catalogName, 
						rhs.schemaName, 
						rhs.tableName, 
						null, 
						rhs.columnName, 
						null, 
						rhs.dataType, 
						rhs.binaryDataType, 
						rhs.columnSize, 
						rhs.precision, 
						rhs.scale, 
						rhs.flags, 
						rhs.description, 
						rhs.reference, 
						rhs.extraInfo);
	}	
	
	public int getOrdinal() {
		return this.ordinal;
	}
	
	public String getCatalogName() {
		return this.catalogName;
	}

	public String getSchemaName() {
		return this.schemaName;
	}

	public String getTableName() {
		return this.tableName;
	}

	public String getTableAlias() {
		// Always null.
		return null;
	}
	
	public String getColumnName() {
		return this.columnName;
	}

	public String getColumnAlias() {
		// Always null.
		return null;
	}

	public int getDataType() {
		return this.dataType;
	}

	public int getBinaryDataType() {
		return this.binaryDataType;
	}
	
	public int getColumnSize() {
		return this.columnSize;
	}

	public int getPrecision() {
		return this.precision;
	}

	public int getScale() {
		return this.scale;
	}

	/**
	 * Reads the type name from the SystemDataType extra info entry, not from typeNameOf.
	 */
	public String getDataTypeName() {
		return getExtraInfo("SystemDataType");
	}

	/**
	 * Each flag getter masks one bit; for example flags 0x06 reports nullable and read-only and
	 * nothing else.
	 */
	public boolean getIsDbGenerated() {
		return (flags & FLAG_ISDBGENERATED) != 0;
	}

	public boolean getIsOwnedByDB() {
		return (flags & FLAG_ISOWNEDBYDB) != 0;
	}
	
	public boolean getIsHidden() {
		return (flags & FLAG_ISHIDDEN) != 0;
	}

	public boolean getIsNullable() {
		return (flags & FLAG_ISNULLABLE) != 0;
	}

	public boolean getIsReadonly() {
		return (flags & FLAG_ISREADONLY) != 0;
	}

	public boolean getIsKey() {
		return (flags & FLAG_ISKEY) != 0;
	}

	public boolean getIsAutoIncrement() {
		return (flags & FLAG_ISAUTOINCREMENT) != 0;
	}

	public String getDescription() {
		return this.description;
	}

	public String getReference() {
		return this.reference;
	}

	public String getExtraInfo(String key) {
		return ExtraInfo.getExtraInfo(extraInfo, key);
	}
	
	public String[] listExtraInfoNames() {
		return ExtraInfo.listExtraInfoNames(extraInfo);
	}
	
	/**
	 * Copies the field values; the extra info object is shared with the original.
	 */
	public ColumnInfo clone() {
		return new ColumnInfo(	ordinal, 
								catalogName, 
								schemaName, 
								tableName, 
								null, 
								columnName, 
								null, 
								dataType, 
								binaryDataType, 
								columnSize, 
								precision, 
								scale, 
								flags, 
								description, 
								reference, 
								extraInfo);
	}

	/**
	 * Maps a type code to a lower-case name: VARCHAR gives "string" and TIMESTAMP "datetime",
	 * while codes without a case, such as CHAR, CLOB or UUID, give an empty string.
	 */
	private static String typeNameOf(int dataType) {
        switch (dataType) {
            case DATA_TYPE_BIGINT:      return "bigint";
            case DATA_TYPE_NUMERIC:     return "numeric";
            case DATA_TYPE_DOUBLE:      return "double";
            case DATA_TYPE_FLOAT:       return "float";
            case DATA_TYPE_DECIMAL:     return "decimal";

            case DATA_TYPE_BINARY:      return "binary";
            case DATA_TYPE_VARBINARY:   return "varbinary";
            case DATA_TYPE_VARCHAR:     return "string";                    
            case DATA_TYPE_BOOLEAN:     return "boolean";
            case DATA_TYPE_DATE:        return "date";
            case DATA_TYPE_TIME:        return "time";
            case DATA_TYPE_TIMESTAMP:   return "datetime";
            case DATA_TYPE_INTEGER:     return "integer";
            case DATA_TYPE_OBJECT:      return "object";
			case DATA_TYPE_SMALLINT:	return "smallint";
			case DATA_TYPE_TINYINT:		return "tinyint";
            default:                    return "";
        }
	}

	/**
	 * Package-level access to the stored ExtraInfo object itself.
	 */
	ExtraInfo getExtraInfoHolder() {
		return this.extraInfo;
	}
	
	/**
	 * Returns null when no extra info is held, otherwise its flat list form from toFlatList.
	 */
	List<String> getFlatExtraInfo() {
		return this.extraInfo == null ? null : this.extraInfo.toFlatList();
	}
}
