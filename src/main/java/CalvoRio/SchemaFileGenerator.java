/*
 * Script operation that reads a table's metadata from the current connection and renders it as an
 * api:script schema document. It then saves the document to a file, writes it to a caller-supplied
 * stream, or returns it base64-encoded as an output. execute checks access and sets the request
 * and connection fields. writeBody then sets the table field and assembles the document in order:
 * table info with column rows, set attributes, then one script block per configured operation.
 * Column rows are first built as attribute maps while a shared table of maximum widths is updated,
 * so every row can then be padded into aligned columns.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.DbOptions;
import cdata.sql.ErrorRecord;
import cdata.sql.ErrorSource;
import cdata.sql.IDataConnection;
import cdata.sql.TableInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/**
* This op is used to generate schema files from the connected source and write
* them to a file, a stream or the FileData output.
* It allows the caller to optionally set attributes in the generated script
* by including inputs with the "rsdattr:" prefix
*/
public class SchemaFileGenerator implements ScriptOperation
{
  // Inputs
  public final static String CATALOG_NAME = "CatalogName";
  public final static String SCHEMA_NAME = "SchemaName";
  public final static String TABLE_NAME = "TableName";
  public final static String FILE_NAME = "FileName";

  public final static String SIMPLIFY_NAMES = "SimplifyNames";
  public final static String GET_OP = "GetOp";
  public final static String POST_OP = "PostOp";
  public final static String MERGE_OP = "MergeOp";
  public final static String DELETE_OP = "DeleteOp";
  public final static String GET_DELETED_OP = "GetDeletedOp";
  // Attributes beginning with this prefix are set as
  // variables in the generated script
  public final static String RSD_ATTR_PREFIX = "rsdattr:";

  // Connection Properties
  public final static String USE_SIMPLE_NAMES = "UseSimpleNames";

  // Output
  public final static String VERSION = "20";
  /**
   * Set by execute before writeBody runs, and every helper that reads connection or request
   * depends on that order; table is set only once writeBody has fetched it.
   */
  protected ConnectionContext connection;
  protected OperationContext request;
  protected TableInfo table;

  @Override
  public String getInfo() {
    return("<rsb:info title=\"CreateSchema\" " +
           "desc=\"Creates a schema file for the specified table.\">\r\n" +
           "  <input name=\"TableName\"       desc=\"The name of the table.\" required=\"True\"/>\r\n" +
           "  <input name=\"FileName\"        desc=\"The full file path and name of the schema to generate. If not set the FileData output is used instead.\" />\r\n" +
           "  <input name=\"FileStream\"      desc=\"OutputStream to write the created schema.\"  streamoutput=\"true\"  />\r\n" +
           "  <input name=\"SimplifyNames\"   desc=\"Whether to output simple names for columns or not. Default is to simplify.\"/>\r\n" +
           "  <input name=\"GetOp\"           desc=\"The name of the op used for executing a get.\"/>\r\n" +
           "  <input name=\"PostOp\"          desc=\"The name of the op used for executing an insert.\"/>\r\n" +
           "  <input name=\"MergeOp\"         desc=\"The name of the op used for executing an update.\"/>\r\n" +
           "  <input name=\"DeleteOp\"        desc=\"The name of the op used for executing a delete.\"/>\r\n" +
           "  <input name=\"GetDeletedOp\"    desc=\"The name of the op used for executing a getdeleted.\"/>\r\n" +
           "  <output name=\"Result\"         desc=\"Returns Success or Failure.\"/>\r\n" +
           "  <output name=\"FileData\"       desc=\"The generated schema encoded in base64. Only returned if FileName is not set.\"/>\r\n" +
           "</rsb:info>"
           );
  }

  @Override
  public void execute(OperationContext req) throws EvaluationException {
    request = req;
    connection = (ConnectionContext) req.getObject("connection");
    // Access checks run before any output. The disk check is added only when a file name is given,
    // since only that path writes to disk.
    connection.checkAccess("createschema", "CreateSchema");
    String fileName = req.getInput(FILE_NAME);
    if ( !StringUtil2.isNullOrEmpty(fileName) ) {
      connection.checkAccess("diskio", "CreateSchema");
    }
    // Output target precedence: a non-empty FileName wins, then this stream; only when neither is
    // present is the text returned through the filedata output.
    OutputStream outputStream = (OutputStream)req.getObject("stream:FileStream");

    StringBuilder body = new StringBuilder();
    writeBody(body);
    String val = body.toString();

    if (!StringUtil2.isNullOrEmpty(fileName) ) {
      // Ensure the file name ends in .rsd
      if (!StringUtil2.endsWith(fileName, ".rsd", true)) {
        // e.g. "orders" becomes "orders.rsd" before being written.
        fileName += ".rsd";
      }
      RSDFile.write(req, val, fileName, 2, false );
    }else if (outputStream!=null){
      try {
        outputStream.write(StringUtil2.getBytes(val));
      }catch(IOException e) {
        // The IO failure is rethrown with exception.code 500 and the exception's message.
        throw ErrorFactory.create(e, new ErrorRecord.Builder().withSource(ErrorSource.CORE)
          .withMessage(StringUtil2.getMessage(e))
          .withProperty("exception.code", "500").build());
      }
      finally
      {
        try {
          // The stream is closed here after writing, whether or not the write succeeded; errors
          // from close are ignored.
          outputStream.close();
        }catch (Exception e) {
        }
      }

    }
    else {
      req.setOutput("filedata", StringUtil2.toBase64(val));
    }
    // Reached on every path that does not throw, so result is always "success"; failures leave by
    // exception instead.
    req.setOutput("result", "success");
    req.push();
  }

  protected void writeBody(StringBuilder body)
    throws EvaluationException
  {
      String catalog = StringUtil2.valueOrDefault(request.getInput(CATALOG_NAME), null);
      String schema = StringUtil2.valueOrDefault(request.getInput(SCHEMA_NAME), null);
      String tableName = request.getInput(TABLE_NAME);

      // Suppress schema file generation while reading the metadata
      try { this.connection.setConnectionProperty("_ignore_generateschemafiles", "true"); }
      catch (Exception ex) { }
      ColumnInfo[]  cols;
      // The flag is reset in finally so that a failure in getTable or getColumns does not leave
      // schema generation suppressed; it is always set to "false", not restored to any earlier
      // value.
      try {
        table = getTable( catalog, schema, tableName);
        // If a file name is given, use it as the table name
        table = withTableName(table, request.getInput(FILE_NAME));

        // Columns are looked up by the requested table name, not by the title produced by
        // withTableName.
        cols = getColumns(catalog, schema, tableName);
      } finally {
        // Set this back to false
        try { this.connection.setConnectionProperty("_ignore_generateschemafiles", "false"); }
        catch (Exception ex) { }
      }

      body.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\" xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" xmlns:other=\"http://apiscript.com/ns?v1\">\r\n");
      // Section order in the output: info block, set attributes, then GET, POST, MERGE, DELETE and
      // GETDELETED blocks, each empty when its op input is not set.
      writeTableInfo(body, table, cols);
      writeSetAttributes(body);
      writeOperation(body, "GET", request.getInput(GET_OP), table);
      writeOperation(body, "POST", request.getInput(POST_OP), table);
      writeOperation(body, "MERGE", request.getInput(MERGE_OP), table);
      writeOperation(body, "DELETE", request.getInput(DELETE_OP), table);
      writeOperation(body, "GETDELETED", request.getInput(GET_DELETED_OP), table);
      body.append("</api:script>");
    }

    protected void writeOperation(StringBuilder body, String method, String op, TableInfo table) throws EvaluationException
    {
      // If writing the schema for a view, the only operation supported is GET
      if(StringUtil2.equalsIgnoreCase(table.getTableType(),"VIEW") && !StringUtil2.equalsIgnoreCase("GET",method)) {
        // Abort early
        return;
      }
      // buildScriptMethod returns an empty string when op is empty, so an unset operation adds
      // nothing.
      body.append(buildScriptMethod(method, op ));
    }

    protected void writeSetAttributes(StringBuilder body) throws EvaluationException
    {
      AttributeMap attributes = request.getAttributes();
      // Retrieve specified attributes (which have the RSD_ATTR_PREFIX)
      for ( String attr : request.getInputs().findNames(RSD_ATTR_PREFIX+"*") )
      {
        // e.g. input "rsdattr:pagesize" = "100" sets attribute "pagesize" to "100" on the
        // request's attribute map before the write loop, so it is written along with the others.
        attributes.set(attr.substring(RSD_ATTR_PREFIX.length()), request.getInput(attr));
      }
      if (attributes != null) {
        // Write each attribute to the file
        for (String c : attributes.names()) {
          // If reading a value fails, the literal text NULL is written instead.
          String val = "NULL";
          try {
            val = attributes.get(c);
          }catch (EvaluationException ex) { }
          val = escapeAttribute(val);

          body.append("  <api:set attr=\"")
            .append(StringUtil2.escapeName(c, false, true))
            .append("\" value=\"")
            .append(val)
            .append("\" />\r\n");
        }
      }
    }

    protected void writeTableInfo(StringBuilder body, final TableInfo table, final ColumnInfo[] columns)
      throws EvaluationException
    {
      // Names are simplified only when both the SimplifyNames input and the UseSimpleNames
      // connection property are true, each defaulting to true.
      boolean simplifyNames = StringUtil2.toBoolean(request.getInput(SIMPLIFY_NAMES), true);
      if(simplifyNames) {
        simplifyNames = StringUtil2.toBoolean(connection.getConnectionProperty(USE_SIMPLE_NAMES), true);
      }

      HashSet forceUniqueNames = null;
      // When using simple names we may end up with name conflicts, track the names to keep them unique
      if(simplifyNames) {
        forceUniqueNames = new HashSet();
      }
      // Case sensitive names based on the case-ness of the source database
      boolean caseSensitive = connection.hasOption(DbOptions.CaseSensitive);

      // Empty names stay empty, which drops the catalog and schema attributes below.
      String catalog = formatName(simplifyNames, table.getCatalogName(), true, false, false);
      String schema = formatName(simplifyNames, table.getSchemaName(), false, true, false);
      String tableName = formatName(simplifyNames, table.getTableName(), false, false, true);

      body.append("  <api:info title=\"" + tableName + "\" ");
      if (!StringUtil2.isNullOrEmpty(catalog)) {
        body.append("other:catalog=\"" + catalog + "\" ");
      }
      if (!StringUtil2.isNullOrEmpty(schema)) {
        body.append("other:schema=\"" + schema + "\" ");
      }

      // Encode additional info about the table as attributes.
      // Add the version info
      StringBuilder info = new StringBuilder();
      // info collects extra table attributes. A space is added after any description text, and the
      // version attribute carries its own leading space, so it always follows the description
      // attribute.
      appendTableDescription(table, info);
      if(info.length() > 0) {
        info.append(" ");
      }
      info.append(" other:version=\"").append(SchemaFileGenerator.VERSION).append("\"");

      // The remark is XML-escaped twice before being written.
      body.append("description=\"" + StringUtil2.xmlEscape(StringUtil2.xmlEscape(StringUtil2.valueOrDefault(table.getRemark(), ""))) +"\"" +
        info.toString() +
        ">\r\n");

      // Build and store the attribute hashtables to determine the sizes of
      // each column
      Hashtable maxSizes = new Hashtable();
      ArrayList attrs = new ArrayList();
      ArrayList pseudoColAttrs = new ArrayList();

      for (ColumnInfo col : columns) {
        // Pseudo columns get added to the end as inputs

        boolean isPseudoCol = false;
        // A missing or unreadable IsPseudoColumn extra treats the column as a regular one.
        try { isPseudoCol = StringUtil2.toBoolean(col.getExtraInfo("IsPseudoColumn"), false); } catch (Exception ex) {}


        if (isPseudoCol) {
          // Both groups update the same maxSizes table, so pseudo-column input rows line up with
          // the regular attr rows.
          pseudoColAttrs.add(buildColumnAttributes(maxSizes, col, this.table.getTableType(), simplifyNames, forceUniqueNames, caseSensitive));
        }
        else {
          attrs.add(buildColumnAttributes(maxSizes, col, this.table.getTableType(), simplifyNames, forceUniqueNames, caseSensitive));
        }
      }

      // Build a list of attributes
      ArrayList maxSizeOrder = new ArrayList();
      // Ensure key attrs are first
      maxSizeOrder.add("name");
      maxSizeOrder.add("xs:type");
      maxSizeOrder.add("key");
      maxSizeOrder.add("isrequired");
      maxSizeOrder.add("columnsize");
      maxSizeOrder.add("precision");
      maxSizeOrder.add("scale");
      maxSizeOrder.add("readonly");
      maxSizeOrder.add("references");
      // Description should come before any "other" attributes
      maxSizeOrder.add("description");
      // Keys not in this fixed list follow in the order StringUtil2.keys yields them; the contains
      // check adds each one only once.
      maxSizeOrder.add("isnullable");

      // Add in the rest of the attributes
      for(String attr : StringUtil2.keys(maxSizes)) {
        if (!maxSizeOrder.contains(attr)) {
          maxSizeOrder.add(attr);
        }
      }

      int indent = 3;
      for (int i = 0; i < attrs.size(); i++)
      {
        body.append(buildAttributeRow(indent, maxSizes, maxSizeOrder, (Hashtable) attrs.get(i), false));
      }

      // Pseudo columns follow the regular rows after a blank line and are written as input
      // elements.
      if(pseudoColAttrs.size() > 0) {
        body.append("\r\n");
        for (int i = 0; i < pseudoColAttrs.size(); i++) {
          body.append(buildAttributeRow(indent, maxSizes, maxSizeOrder, (Hashtable) pseudoColAttrs.get(i), true));
        }
      }
      body.append("  </api:info>\r\n\r\n");
    }

    private static void putAttribute(Hashtable<String,Integer> maxSizes, Hashtable<String, String> info,
      String attr, String value, boolean keepEmpty) {
      // Empty values are dropped unless keepEmpty is set. The stored text is the whole
      // attr="value" pair, and its length is what the width table tracks, e.g. name="Id" counts 9
      // characters.
      if( value.length() > 0 || keepEmpty ) {
        String opt = attr+"=\""+value+"\"";
        updateMaxWidth(maxSizes, attr, opt);
        info.put(attr,opt);
      }
    }

    private static void updateMaxWidth(Hashtable<String,Integer> maxSizes, String key, String value) {
      Integer sz = 0;
      if(maxSizes.containsKey(key)) {
        sz = maxSizes.get(key);
      }
      // Keeps the largest width seen per key across all columns; a first sighting starts from 0.
      maxSizes.put(key, Math.max(value.length(), sz.intValue()));
    }


    protected static Hashtable<String,String> buildColumnAttributes(Hashtable<String,Integer> maxSizes,
      ColumnInfo col, String tableType, boolean simplifyNames, HashSet<String> forceUniqueNames, boolean forceCaseSensitive)
    {
      Hashtable info = new Hashtable();

      String key = "name";
      String name = (simplifyNames? StringUtil2.simplifyName(col.getColumnName()): StringUtil2.escapeName(col.getColumnName(), false, true));
      // When simplifying, the name goes through uniqueName with the set shared by all columns of
      // the table, since simplifying can map distinct columns to the same name; the caseSensitive
      // flag is passed on to it.
      putAttribute(maxSizes, info, key, (forceUniqueNames==null? name: StringUtil2.uniqueName(forceUniqueNames, name, true, "", forceCaseSensitive)), true);

      // name, xs:type and description are always written, even when empty; the other built-in
      // attributes appear only when they have a value.
      putAttribute(maxSizes, info, "xs:type", SqlHelper.typeName(col.getDataType()), true);
      putAttribute(maxSizes, info, "key", (col.getIsKey()? "true" : ""), false);

      key = "isrequired";
      String val = StringUtil2.valueOrDefault(col.getExtraInfo("IsRequired"),"");
      if(StringUtil2.isNullOrEmpty(val)) {
        // Fall back to the lowercase "required" extra info.
        val = StringUtil2.valueOrDefault(col.getExtraInfo("required"),"");
      }

      putAttribute(maxSizes, info, key, val, false);

      // Size and Precision
      String[] sizes = getSizeAttributes(col );
      putAttribute(maxSizes, info, "columnsize", sizes[0], false);

      putAttribute(maxSizes, info, "precision", sizes[1], false);
      // Scale
      putAttribute(maxSizes, info, "scale", sizes[2], false);

      // Readonly
      putAttribute(maxSizes, info, "readonly",getReadonlyValue(col, tableType), false);

      putAttribute(maxSizes, info, "references",StringUtil2.valueOrDefault(col.getReference(),""), false);
      // description is escaped once here, while the other: extras below are escaped twice.
      putAttribute(maxSizes, info, "description", StringUtil2.xmlEscape(StringUtil2.valueOrDefault(col.getDescription(),"")), true);
      putAttribute(maxSizes, info, "isnullable", (col.getIsNullable()? "true" : ""), false);

      putAttribute(maxSizes, info, "other:isinsertable", StringUtil2.valueOrDefault(col.getExtraInfo("IsInsertable"),""), false);
      putAttribute(maxSizes, info, "other:isupdateable", StringUtil2.valueOrDefault(col.getExtraInfo("IsUpdateable"),""), false);

      // Enumerate any extra 'other:' attributes
      for(String ai: col.listExtraInfoNames()) {
        // Extra info names are lowercased, so an extra named Other:Foo is written as other:foo and
        // can replace an earlier attribute with the same key, such as other:isinsertable.
        String attr = ai.toLowerCase();
        // Add all attributes with an "other:" prefix
        if(attr.startsWith("other:")) {
          putAttribute(maxSizes, info, attr, StringUtil2.xmlEscape(StringUtil2.xmlEscape(col.getExtraInfo(ai))), true);
        }
      }
      return info;
    }

    private static String[] getSizeAttributes(ColumnInfo col) {
      int type = col.getDataType();
      // Returns {columnsize, precision, scale}; slots a type does not use stay empty, and
      // putAttribute then omits them. Every branch sets columnsize; e.g. DECIMAL fills all three,
      // INTEGER fills size and precision, and TIMESTAMP fills size and scale.
      String[] values = new String[] {"","",""};

      switch (type)
      {
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
          values[0] = col.getColumnSize() + "";
          break;
        case Types.BINARY         :
        case Types.VARBINARY      :
        case Types.LONGVARBINARY  :
        case Types.BLOB           :
          values[0] = col.getColumnSize() + "";
          break;
        case Types.DECIMAL:
        case Types.NUMERIC:
          values[0] = col.getColumnSize() + "";
          values[1] = col.getPrecision() + "";
          values[2] = col.getScale() + "";
          break;
        case Types.BIGINT:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.TINYINT:
          values[0] = col.getColumnSize() + "";
          values[1] = col.getPrecision() + "";
          break;
        case Types.TIME:
        case Types.TIMESTAMP:
          values[0] = col.getColumnSize() + "";
          values[2] = col.getScale() + "";
          break;
        default:
          values[0] = col.getColumnSize() + "";
          values[1] = col.getPrecision() + "";
          values[2] = col.getScale() + "";
          break;
      }
      return values;
    }

    private static String getReadonlyValue(ColumnInfo col, String type) {
      String val = "";
      // Views leave readonly unset
      if(!StringUtil2.equalsIgnoreCase(type,"VIEW")) {
        val = col.getIsReadonly()? "true" : "false";
      }
      return val;
    }

    // Formats a catalog, schema or table name, either simplified or escaped.
    protected String formatName(boolean simplifyNames, String value, boolean forCatalog, boolean forSchema, boolean forTable){
      // Null and empty values are returned unchanged so the caller can test them.
      if(StringUtil2.isNullOrEmpty(value)){
        return value;
      }
      return(simplifyNames? StringUtil2.simplifyName(value): StringUtil2.escapeName(value, false, true));
    }

    private static String escapeAttribute(String val) {
      if(StringUtil2.isNullOrEmpty(val)) {
        return val;
      }
      StringBuilder sb = new StringBuilder();
      for(int i =0; i < val.length(); ++i) {
        char next = val.charAt(i);
        // Backslashes are doubled before XML escaping, e.g. C:\tmp becomes C:\\tmp.
        if(next=='\\') {
          sb.append('\\');
        }
        sb.append(next);
      }
      return StringUtil2.xmlEscape(sb.toString());
    }

    private static String buildScriptMethod(String method, String op) {
      String scr = "";
      // Yields an empty string when either method or op is empty; op is XML-escaped, while method
      // is inserted as given.
      if(!StringUtil2.isNullOrEmpty(method) && !StringUtil2.isNullOrEmpty(op)) {
        scr = String.format("\r\n"+
                            "  <api:script method=\"%1$s\">\r\n" +
                            "    <api:call op=\"%2$s\">\r\n"+
                            "      <api:push/>\r\n"+
                            "    </api:call>\r\n"+
                            "  </api:script>\r\n",
          method, StringUtil2.xmlEscape(op));
      }
      return scr;
    }

    protected static String buildAttributeRow(int indent, Hashtable<String,Integer> maxWdth,
      ArrayList<String> maxWdthOrder, Hashtable<String, String> attributes, boolean asInput)
    {
      // Both prefixes are twelve characters long, keeping input and attr rows aligned.
      StringBuilder sb = new StringBuilder(asInput? "    <input  " : "    <attr   ");
      // Walks keys in the shared order. A key that no column produced is absent from maxWdth and
      // is skipped, while one missing only from this row becomes blank padding.
      for (String key : maxWdthOrder) {
        if (attributes.containsKey(key)) {
          String attr = attributes.get(key);
          final int len = attr.length();
          // Padding is the key's maximum width plus indent minus this value's length, e.g. max 14,
          // indent 3, length 9 gives 8 spaces; it cannot go negative because the maximum includes
          // this value.
          sb.append(attr).append(spaces(maxWdth.get(key) + indent - len));
        }else if (maxWdth.containsKey(key) && maxWdth.get(key) > 0){
          // Attribute to be added as white space.
          sb.append(spaces(maxWdth.get(key) + indent));
        }
      }
      sb.append("/>\r\n");
      return sb.toString();
    }

    // Generate white space
    private static String spaces(int len) {
      // A new char array holds only NUL characters, which replace turns into len spaces.
      return new String(new char[len]).replace('\0', ' ');
    }

    protected ColumnInfo[] getColumns(String catalog, String schema, String table)
      throws EvaluationException
    {
      // Requires the connection to also be an IDataConnection, since it is cast here.
      return CacheConfigReader.getColumns((IDataConnection)this.connection, catalog, schema, table);
    }

    protected TableInfo getTable(String catalog, String schema, String tableName)
      throws EvaluationException
    {
      return CacheConfigReader.getTable( this.connection, catalog, schema, tableName, true, false );
    }

    protected void appendTableDescription(TableInfo table, StringBuilder sb)
    {
      CacheConfigReader.appendDescription( table, sb);
    }

    public TableInfo withTableName(TableInfo table, String fileName) {
      // Without a file name the fetched table is kept. Otherwise a copy is made with the file name
      // minus its extension as the table name and all other properties carried over; any failure
      // while copying keeps the original.
      if(StringUtil2.isNullOrEmpty(fileName)) {
        return table;
      }
      try {
        final String tableName = StringUtil2.fileNameWithoutExtension(fileName);
        return TableInfo.createFrom(table,
          table.getCatalogName(),
          table.getSchemaName(),
          tableName,
          table.getTableType(),
          table.getProperties(),
          table.getRemark(),
          table.getIsHidden()
        );
      }catch (Exception e) {
        ; // use the existing table info
      }
      return table;
    }
  }
