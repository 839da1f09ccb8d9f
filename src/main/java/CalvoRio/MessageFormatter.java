/*
 * Holds the program's log and status message templates as string constants, with numbered
 * placeholders such as {0} and {1} that line up with the arguments given to format. The constants
 * also serve as lookup keys. The constructor fills messageOverrides with alternative text for many
 * of them, and map swaps a template for its override only in TextFormatter.MESSAGE_CONTEXT. The
 * static format method passes the template, its arguments and the shared instance to
 * TextFormatter, which calls back into map. So the same constant can print as the base text or as
 * its override, depending on the context used there.
 */
package CalvoRio;

import java.util.Hashtable;

/**
 * This class transforms individual message text before it's passed to
 * text formatting routines.
 */

public class MessageFormatter implements StringMapper
{
	/**
	 * Templates for query results, in which {0} is a result count and {1} a duration in ms where
	 * both appear; each has an override in the constructor that adds a closing period.
	 */
	static public final String pageSuccess="Page successful: {0} results ({1} ms)";
	static public final String success="Success: {0} results ({1} ms)";
	static public final String successDuration="Success: ({0} ms)";
	static public final String nextPage="NextPage: [{0}]";
	static public final String executedQuery="Executed query: [{0}]";
	static public final String executingQuery="Executing query: [{0}]";
	static public final String normalizedQuery="Normalized query: [{0}]";
	/**
	 * Needs five arguments in this order: batch, target, operations, affected rows and failures.
	 * Its override is the same text, so map gives equal output in every context.
	 */
	static public final String executedBatch="Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.";
	/**
	 * Only modeSchemaOnly gets an override; modeKeyInfo and modeSingleRow print as written in
	 * every context.
	 */
	static public final String modeSchemaOnly="Mode: [Schema Only]";
	static public final String modeKeyInfo="Mode: [Key Info]";
	static public final String modeSingleRow="Mode: [Single Row]";
	static public final String cacheRowsUpserted="Cache: {0} rows inserted or updated.";
	/**
	 * Takes three arguments, but its override in the constructor has only {0} and {1}, so the
	 * third argument is not shown in the message context.
	 */
	static public final String openedConnection="Opened {0} connection. Version: {1}. Git: {2}.";
	static public final String edition="Edition: [{0}].";
	/**
	 * No override is registered for javaVersion, environmentVariable or closedConnection, so map
	 * returns them unchanged.
	 */
	static public final String javaVersion="Java version: [{0}]";
	static public final String connectionString="Connection String: {0}";
	static public final String environmentVariable="Environment Variable: {0}={1}";
	static public final String closedConnection="Closed {0} connection";
	
	/**
	 * Schema query templates come in executing and executed pairs. Several executed forms have two
	 * spaces after the first word, while their overrides use one space and end with a comma, a
	 * period or a trailing space, so the output text differs by context.
	 */
	static public final String executedCatalogQuery="Executed  catalog query";
	static public final String executingCatalogQuery="Executing catalog query";
	static public final String executedSchemaQuery="Executed  schema query: [{0}]";
	static public final String executingSchemaQuery="Executing schema query: [{0}]";
	static public final String executedTableSchemaQuery="Executed  table schema query: Table: [{0}]";
	static public final String executingTableSchemaQuery="Executing table schema query: [{0}]";
	static public final String executedViewSchemaQuery="Executed  view schema query: [{0}]";
	static public final String executingViewSchemaQuery="Executing view schema query: [{0}]";
	static public final String executedColumnSchemaQuery="Executed  column schema query: [{0}]";
	static public final String executingColumnSchemaQuery="Executing column schema query: [{0}]";
	/**
	 * map looks entries up by string content, so a caller passing either a procedure constant or
	 * its Dup twin below gets the same override text.
	 */
	static public final String executedProcedureSchemaQuery="Executed procedure schema query: [{0}]";
	static public final String executingProcedureSchemaQuery="Executing procedure schema query: [{0}]";
	static public final String executedProcedureParametersSchemaQuery="Executed procedure parameters schema query: [{0}]";
	static public final String executingProcedureParametersSchemaQuery="Executing procedure parameters schema query: [{0}]";
	static public final String executedProcedureSchemaQueryDup="Executed procedure schema query: [{0}]";
	static public final String executingProcedureSchemaQueryDup="Executing procedure schema query: [{0}]";
	static public final String executedProcedureParametersSchemaQueryDup="Executed procedure parameters schema query: [{0}]";
	static public final String executingProcedureParametersSchemaQueryDup="Executing procedure parameters schema query: [{0}]";
	static public final String executedIndexesSchemaQuery="Executed  indexes schema query: [{0}]";
	static public final String executingIndexesSchemaQuery="Executing indexes schema query: [{0}]";

	/**
	 * MetaCache retrieval templates take the object name as {0} and the result count as the last
	 * placeholder. The table variant also takes a table type, which moves the count to {2}. None
	 * of the retrieval or insertion templates in this group or the next two has an override.
	 */
	static public final String metaCacheCatalogRetrieved="Retrieved catalog from MetaCache Success: {0} results";
	static public final String metaCacheSchemaRetrieved="Retrieved schema from MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheTableSchemaRetrieved="Retrieved table schema from MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results";
	static public final String metaCacheColumnSchemaRetrieved="Retrieved column schema from MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheProcedureSchemaRetrieved="Retrieved procedure schema from MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheProcedureParametersSchemaRetrieved="Retrieved procedure parameters schema from MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheFunctionSchemaRetrieved="Retrieved function schema from MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheFunctionParametersSchemaRetrieved="Retrieved function parameters schema from MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheIndexesSchemaRetrieved="Retrieved indexes schema from MetaCache: [{0}] Success: {1} results";

	/**
	 * Same argument layout as the MetaCache retrieval group, for results read from LiveServer.
	 */
	static public final String liveServerCatalogRetrieved="Retrieved catalog from LiveServer Success: {0} results";
	static public final String liveServerSchemaRetrieved="Retrieved schema from LiveServer: [{0}] Success: {1} results";
	static public final String liveServerTableSchemaRetrieved="Retrieved table schema from LiveServer: Table: [{0}] TableType: [{1}] Success: {2} results";
	static public final String liveServerColumnSchemaRetrieved="Retrieved column schema from LiveServer: [{0}] Success: {1} results";
	static public final String liveServerProcedureSchemaRetrieved="Retrieved procedure schema from LiveServer: [{0}] Success: {1} results";
	static public final String liveServerProcedureParametersSchemaRetrieved="Retrieved procedure parameters schema from LiveServer: [{0}] Success: {1} results";
	static public final String liveServerFunctionSchemaRetrieved="Retrieved function schema from LiveServer: [{0}] Success: {1} results";
	static public final String liveServerFunctionParametersSchemaRetrieved="Retrieved function parameters schema from LiveServer: [{0}] Success: {1} results";
	static public final String liveServerIndexesSchemaRetrieved="Retrieved indexes schema from LiveServer: [{0}] Success: {1} results";

	/**
	 * Insertion counterparts of the retrieval templates, with the same argument order.
	 */
	static public final String metaCacheCatalogInserted="Inserted catalog into MetaCache Success: {0} results";
	static public final String metaCacheSchemaInserted="Inserted schema into MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheTableSchemaInserted="Inserted table schema into MetaCache: Table: [{0}] TableType: [{1}] Success: {2} results";
	static public final String metaCacheColumnSchemaInserted="Inserted column schema into MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheProcedureSchemaInserted="Inserted procedure schema into MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheProcedureParametersSchemaInserted="Inserted procedure parameters schema into MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheFunctionSchemaInserted="Inserted function schema into MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheFunctionParametersSchemaInserted="Inserted function parameters schema into MetaCache: [{0}] Success: {1} results";
	static public final String metaCacheIndexesSchemaInserted="Inserted indexes schema into MetaCache: [{0}] Success: {1} results";
	  
	static public final String executingCacheQuery="Executing cache query: [{0}]";
	static public final String executedCacheQuery="Executed  cache query: [{0}]";
	/**
	 * Four arguments: the query, the deleted row count, the inserted or updated row count and the
	 * elapsed ms.
	 */
	static public final String executedQueryReplicated="Executed  query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).";
	static public final String args="Args: [{0}].";
	static public final String error="Error: {0}";
	static public final String cacheFailed="Cache failed: {0}";
	static public final String warning="Warning: {0}";
	static public final String invalidObjectName="Invalid object name '{0}'";
	/**
	 * {0} is the column and {1} its datatype text; columnSizeMismatch takes the size as {1} and
	 * the cached size as {2}.
	 */
	static public final String columnDatatypeMismatch="Column {0} datatype '{1}' does not match the datatype found in the cache.";
	static public final String columnSizeMismatch="Column {0} size ({1}) does not match the column size found in the cache ({2}).";
	static public final String replicateIgnoreDeletedErrorsWarning="Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.";

	/**
	 * Connection-stage and request-trace templates. The constructor maps packetParsingError and
	 * each connection stage to itself, so their text never changes.
	 */
	static public final String packetParsingError = "Packet parsing error";
	static public final String connectionPreLogin = "Connection: PreLogin";
	static public final String connectionTlsHello = "Connection: TLS Negotiation Hello";
	static public final String connectionTlsKeyExchange = "Connection: TLS Key Exchange";
	static public final String connectionApplicationData = "Connection: Application Data";
	static public final String connectionLogin = "Connection: Login";
	static public final String sqlBatch = "SQL Batch: {0}";
	static public final String systemQuery = "System Query: {0}";
	static public final String rpcBatch = "RPCBatch: {0}";
	static public final String parameter = "Parameter: {0}";
	static public final String parameterWithValue = "Parameter: {0} - {1}";
	/**
	 * The raw-request templates have no placeholder. The tdsRequestRaw overrides add a trailing
	 * space, while smpRequestRaw already ends with one.
	 */
	static public final String smpRequestRaw = "SMP Request Raw: ";
	static public final String smpRequest = "SMP Request: {0}";
	static public final String tdsRequestRawFragment = "TDS Request Raw(Fragment):";
	static public final String tdsRequestRaw = "TDS Request Raw:";
	static public final String tdsRequest = "TDS Request: {0}";
	static public final String synSmpPacketMissing = "The SYN SMP packet is missed";

	/**
	 * {0} is the table. sourceColumnSchemaReadFailed puts the source column in {1}, which moves
	 * the details to {2}.
	 */
	static public final String tableSchemaReadFailed = "Failed to read schema for table: [{0}]. Details: {1}";
	static public final String sourceColumnSchemaReadFailed = "Failed to read schema for table: [{0}]. Source column: [{1}]. Details: {2}";

	/**
	 * {0} is the attempt number and {1} the error text.
	 */
	static public final String retryingRequest="Retrying the request attempt number [{0}] after finding error: {1}";
	static public final String unsuitableValue = "The value [{0}] for column [{1}] is not suitable for type: [{2}].";
	static public final String batchPreparedParameters = "Batch Processor: Prepared Parameters: {0}.";
	static public final String parameterColumnDescription = "[Parameter Column:{0}, DataType:{1}, Value:{2}]";
	static public final String batchPreparingStatement = "Batch Processor: Preparing statement: [{0}].";

	/**
	 * A single-space constant rather than a template; it has no override.
	 */
	static public final String space = " ";
	static public final String lastModifiedDatetimeRead = "Get last modified datetime from '{0}' cache table.";
	static public final String cacheTableLocked = "The [{0}] cache table is locked.";

	// The first format argument is the label, the second the message.
	static public final String labelledMessage = "{0}: {1}";
	/**
	 * {0} is the property, {1} fills "future versions of {1}" and {2} is the explanation; no
	 * override is registered.
	 */
	static public final String deprecatedProperty = "Warning: The property {0} has been deprecated, and will be removed in future versions of {1}. To make sure this connection keeps working, please unset this property. Explanation: {2}";
	
	// Level names:
	static public final String infoLevel = "INFO";		
	
	// Log labels:
	static public final String connectionLabel = "Connec";
	/**
	 * The labels are four or six characters long, and trailing spaces pad shorter ones such as
	 * pageLabel and bulkLabel to that width; keep the spaces when editing, or the width changes.
	 */
	static public final String messageLabel = "Messag";
	static public final String execLabel = "EXEC";
	static public final String originalLabel = "Orignl";
	static public final String parsedLabel = "Parsed";
	static public final String normalizedLabel = "Normlz";
	static public final String pageLabel = "Page  " ;
	
	// HTTP related labels:
	static public final String httpLabel = "HTTP";
	static public final String resLabel = "Res";
	static public final String reqLabel = "Req";
	
	static public final String kerberosLabel   = "KERB";
	static public final String sslLabel = "SSL ";
	static public final String certificateLabel = "Certif";
	static public final String authLabel = "AUTH";
	static public final String sqlLabel = "SQL ";
	static public final String transcriptLabel = "Transc";
	static public final String bulkLabel = "Bulk  " ;
	static public final String resultSetLabel = "ResSet";
	static public final String metaLabel = "META";
	static public final String cacheLabel = "Cache ";
	static public final String schemaLabel = "Schema";
	static public final String funcLabel = "FUNC";
	static public final String errmsgLabel = "Errmsg";

	/**
	 * These three labels do not follow the four-or-six character width used above.
	 */
	static public final String tcpLabel = "TCP";
	static public final String sentLabel = "SENT";
	static public final String receiveLabel = "RECEIVE";
	
    /**
     * format reads this field at each call, and the field is public and not final. Assigning
     * another MessageFormatter, such as a subclass built through the protected constructor,
     * therefore changes the overrides for every caller.
     */
    public static MessageFormatter instance = new MessageFormatter(); 

	/**
	 * Keys are template texts and values are the texts map returns for them; lookups compare
	 * string content, not which constant was used. The table is filled only in the constructor and
	 * only read afterwards.
	 */
	private Hashtable<String,String> messageOverrides = null;
	
	/**
	 * Protected, so only this package or subclasses can create one; each instance gets its own
	 * freshly filled table.
	 */
	protected MessageFormatter()
	{		
		// Hashtable rejects null keys and values, so every constant and override text put here
		// must be non-null.
		messageOverrides = new Hashtable<String, String>();
		messageOverrides.put(pageSuccess, "Page successful: {0} results ({1} ms).");
		messageOverrides.put(success, "Success: {0} results ({1} ms).");	
		messageOverrides.put(successDuration, "Success: ({0} ms).");
		messageOverrides.put(nextPage, "NextPage: [{0}]. ");
		messageOverrides.put(executedQuery, "Executed query: [{0}].");
		messageOverrides.put(executingQuery, "Executing query: [{0}].");
		messageOverrides.put(normalizedQuery, "Normalized query: [{0}]");
		messageOverrides.put(executedBatch, "Executed batch {0} on [{1}]. Operations: {2}. Affected rows: {3}. Failures: {4}.");						
		
		// The override starts with a space and ends with a period, unlike the base text.
		messageOverrides.put(modeSchemaOnly, " Mode: [Schema Only].");
		
		messageOverrides.put(cacheRowsUpserted, "Cache: {0} rows inserted or updated.");

		messageOverrides.put(openedConnection, "Opened {0} connection. Version: {1}.");
		messageOverrides.put(edition, "Edition: [{0}].");
		messageOverrides.put(connectionString, "Connection String: {0}");

		// From here the executed and executing overrides drop the double space of the base text
		// and add closing punctuation, e.g. "Executed  catalog query" becomes "Executed catalog
		// query,".
		messageOverrides.put(executedCatalogQuery, "Executed catalog query,");
		messageOverrides.put(executingCatalogQuery, "Executing catalog query.");
		
		messageOverrides.put(executedSchemaQuery, "Executed schema query: [{0}],");
		messageOverrides.put(executingSchemaQuery, "Executing schema query: [{0}].");
		
		messageOverrides.put(executedTableSchemaQuery, "Executed table schema query: Table: [{0}], ");
		messageOverrides.put(executingTableSchemaQuery, "Executing table schema query: [{0}]. ");
		
		messageOverrides.put(executedViewSchemaQuery, "Executed view schema query: [{0}],");
		messageOverrides.put(executingViewSchemaQuery, "Executing view schema query: [{0}].");
														
		messageOverrides.put(executedColumnSchemaQuery, "Executed column schema query: [{0}], ");
		messageOverrides.put(executingColumnSchemaQuery, "Executing column schema query: [{0}]. ");
		
		messageOverrides.put(executedProcedureSchemaQuery, "Executed procedure schema query: [{0}], ");
		messageOverrides.put(executingProcedureSchemaQuery, "Executing procedure schema query: [{0}], ");
		messageOverrides.put(executedProcedureParametersSchemaQuery, "Executed procedure parameters schema query: [{0}]. ");
		messageOverrides.put(executingProcedureParametersSchemaQuery, "Executing procedure parameters schema query: [{0}],");
		
		// These keys equal the procedure keys above, so these entries must keep the procedure text.
		messageOverrides.put(executedProcedureSchemaQueryDup, "Executed procedure schema query: [{0}], ");									
		messageOverrides.put(executingProcedureSchemaQueryDup, "Executing procedure schema query: [{0}], ");
		messageOverrides.put(executedProcedureParametersSchemaQueryDup, "Executed procedure parameters schema query: [{0}]. ");
		messageOverrides.put(executingProcedureParametersSchemaQueryDup, "Executing procedure parameters schema query: [{0}],");

		messageOverrides.put(executedIndexesSchemaQuery, "Executed indexes schema query: [{0}],");
		messageOverrides.put(executingIndexesSchemaQuery, "Executing indexes schema query: [{0}].");

		messageOverrides.put(executingCacheQuery, "Executing cache query: [{0}] ");
		messageOverrides.put(executedCacheQuery, "Executed cache query: [{0}] ");
		messageOverrides.put(executedQueryReplicated, "Executed query: [{0}].  Success: {1} rows deleted {2}  rows inserted/updated ({3} ms).");
		messageOverrides.put(args, "Args: [{0}].");
		messageOverrides.put(error, "Error: {0}");
		messageOverrides.put(this.cacheFailed, "Cache failed: {0}"); 
		messageOverrides.put(warning, "Warning: {0}");
		messageOverrides.put(invalidObjectName, "Invalid object name '{0}'.");
		messageOverrides.put(columnDatatypeMismatch, "Column {0} datatype '{1}' does not match the datatype found in the cache.");
		messageOverrides.put(columnSizeMismatch, "Column {0} size ({1}) does not match the column size found in the cache ({2}).");
		messageOverrides.put(replicateIgnoreDeletedErrorsWarning, "Warning: ReplicateIgnoreDeletedErrors is set to true, an error occured in GETDELETED but was ignored.");
		  
		// Self-mapping entries: the lookup succeeds but returns identical text, so the output is
		// the same as if they were absent.
		messageOverrides.put(packetParsingError, packetParsingError);
		messageOverrides.put(connectionPreLogin, connectionPreLogin);
		messageOverrides.put(connectionTlsHello, connectionTlsHello);
		messageOverrides.put(connectionTlsKeyExchange, connectionTlsKeyExchange);
		messageOverrides.put(connectionApplicationData, connectionApplicationData);
		messageOverrides.put(connectionLogin, connectionLogin);

		messageOverrides.put(sqlBatch, "SQL Batch: {0}");
		// The override lower-cases the q, so "System Query: x" prints as "System query: x" in the
		// message context.
		messageOverrides.put(systemQuery, "System query: {0}");
		messageOverrides.put(rpcBatch, "RPCBatch: {0}");
		messageOverrides.put(parameter, "Parameter: {0}");
		messageOverrides.put(parameterWithValue, "Parameter: {0} - {1}");
		messageOverrides.put(smpRequestRaw, "SMP Request Raw: ");
		messageOverrides.put(smpRequest, "SMP Request: {0}");
	
		messageOverrides.put(tdsRequestRawFragment, "TDS Request Raw(Fragment): ");
		messageOverrides.put(tdsRequestRaw, "TDS Request Raw: ");
		messageOverrides.put(tdsRequest, "TDS Request: {0} ");
		messageOverrides.put(synSmpPacketMissing, "The SYN SMP packet is missed ");
		
		// Reshapes the parameter description but keeps the same three placeholders; filling {0},
		// {1} and {2} with p1, INT and 5 would read "Param @p1: DataType: INT, Value: 5.".
		messageOverrides.put(parameterColumnDescription, "Param @{0}: DataType: {1}, Value: {2}.");
		
		messageOverrides.put(batchPreparedParameters, batchPreparedParameters);
		messageOverrides.put(batchPreparingStatement, batchPreparingStatement);
		
		messageOverrides.put(lastModifiedDatetimeRead, lastModifiedDatetimeRead);
		messageOverrides.put(cacheTableLocked, cacheTableLocked);
	}

	/**
	 * Returns the override registered for the given message when the context is the
	 * message context; otherwise returns the message unchanged.
	 */
	@Override
	public String map(String context, String s) {
		// Starts from the input, so a miss falls through to returning s itself.
		String res=s;
		// equals is called on context, so a null context throws NullPointerException; any other
		// context skips the lookup entirely.
		if (context.equals(TextFormatter.MESSAGE_CONTEXT))
			{
			// Hashtable.get throws NullPointerException for a null key, so s must be non-null in
			// the message context. Example: success returns "Success: {0} results ({1} ms).",
			// while metaCacheCatalogRetrieved has no entry and comes back unchanged.
			String d=messageOverrides.get(s);
			if (d!=null) res=d;
			}
		return res;
		}

    /**
     * Always uses the current shared instance as the mapper; TextFormatter decides which context
     * it passes to map, and so whether overrides apply.
     */
    public static String format(String template, Object... parameters)
        {
        return TextFormatter.format(instance, template, parameters);
        }
}
