/*
 * Records query-tracing calls as a tree of JSON operation objects and serialises it on demand.
 * Each traceStatement-style call opens a new operation as a child of the current one. traceFailure
 * closes it, attaching result-set schema or exception details and elapsed time, and moves current
 * back to the parent. Events, parameters and evaluation results attach to whichever operation is
 * current and are dropped when none is open. root and current change only inside the inherited
 * lock. describe turns root into text and initialize clears it.
 */
package CalvoRio;

import cdata.sql.ColumnInfo;
import cdata.sql.ErrorRecord;
import cdata.sql.IDataStatement;
import cdata.sql.IQueryEvaluationResult;
import cdata.sql.IResultSet;
import cdata.sql.OperationRank;
import cdata.sql.QueryParameter;
import cdata.sql.QueryParameterCollection;
import cdata.sql.SqlBuilder;
import cdata.sql.SqlStatement;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class Tracer extends AbstractQueryTracer {
    /**
     * Top-level JSON document, created lazily by now(), whose entry under modeName holds the op
     * array of top-level operations. It is null before the first operation and after initialize.
     */
    private Tracer.JsonObject root;
    /**
     * Innermost open operation, whose parent chain is the stack of operations still open; null
     * means none is open.
     */
    private Tracer.TraceNode current;

    public Tracer(int kind, String label, boolean enabled) {
        super(kind, label, enabled);
    }

    @Override
    protected void traceStatementDetails(IDataStatement statement, String description, String[] keys, String[] values) throws Exception {
        this.traceDetailed(statement, (SqlStatement)null, description, keys, values);
    }

    @Override
    protected void traceStatement(IDataStatement statement, String description) throws Exception {
        this.traceSimple(statement, (SqlStatement)null, description);
    }

    @Override
    protected void traceStatementAt(IDataStatement statement, String description, int slice) throws Exception {
        // The slice number is stored as a string field on the new operation, so slice 3 gives
        // "slice":"3".
        this.traceDetailed(statement, (SqlStatement)null, description, new String[]{"slice"}, new String[]{StringUtil2.intToString(slice)});
    }

    @Override
    protected void traceSqlStatement(SqlStatement statement, String description) throws Exception {
        this.traceSimple((IDataStatement)null, statement, description);
    }

    @Override
    protected void traceText(String description) throws Exception {
        this.traceSimple((IDataStatement)null, (SqlStatement)null, description);
    }

    @Override
    protected void traceFailure(Exception error, IResultSet resultSet) throws Exception {
        // Despite the name, this closes the current operation whether or not an error is given,
        // and does nothing when no operation is open.
        synchronized(this.lock) {
            if (this.current == null) {
                return;
            }

            // A result set is recorded only on success and only when the operation's id equals the
            // inherited typeId. When both an error and a result set are given, the error wins.
            if (resultSet != null && error == null) {
                if (this.current.id == this.typeId) {
                    this.traceResultSet(resultSet);
                }
            } else if (error != null) {
                String message = StringUtil2.getErrorMessage(error);
                // An error with an empty message leaves no exception entry, though the operation
                // is still closed.
                if (!StringUtil2.isNullOrEmpty(message)) {
                    Tracer.JsonObject exception = new Tracer.JsonObject();
                    exception.put("type", error.getClass().getName());
                    exception.put("message", message);
                    this.current.data.put("exception", exception);
                }
            }

            String elapsed = this.takeElapsed();
            if (!StringUtil2.isNullOrEmpty(elapsed) && this.isTracingAllowed()) {
                this.current.data.put("execution_time", elapsed);
            }

            // Once the outermost operation closes, prioritized becomes true, so operations opened
            // afterwards are labelled 'reading result' until finish resets it.
            this.current = this.current.parent;
            if (this.current == null) {
                this.prioritized = true;
            }

        }
    }

    @Override
    protected void traceNamed(String text, TraceLevel level) throws Exception {
        this.addEvent(text, level, -1);
    }

    @Override
    protected void traceIndexed(int ordinal, String text) throws Exception {
        this.addEvent(text, TraceLevel.SLICE, ordinal);
    }

    @Override
    protected void traceResultRank(IQueryEvaluationResult result, OperationRank rank) throws Exception {
        synchronized(this.lock) {
            if (this.current == null) {
                return;
            }

            // A null result adds nothing. Otherwise one evaluation object is appended to the
            // operation's Query_Evaluation_Result array, so repeated calls accumulate.
            if (result != null) {
                Tracer.JsonObject evaluation = new Tracer.JsonObject();
                evaluation.put("Pushing_Level", rank == null ? null : rank.toString());
                Tracer.JsonArray unsupported = new Tracer.JsonArray();
                Hashtable unsupportedOperations = result.getUnsupportedOperations();
                Tracer.JsonObject entry;
                // Without a per-rank table, the plain unsupported element list becomes a single
                // entry with no rank.
                if (unsupportedOperations == null) {
                    List unsupportedElements = result.getUnsupportedElements();
                    if (unsupportedElements != null) {
                        entry = new Tracer.JsonObject();
                        entry.put("element", this.describeObjects(unsupportedElements, new HashSet()));
                        unsupported.add(entry);
                    }
                } else {
                    // One seen set spans all ranks, so an element listed under several ranks is
                    // reported only under the first rank enumerated. Hashtable key order is not
                    // defined, so which rank that is can vary.
                    HashSet seen = new HashSet();

                    for(Enumeration ranks = unsupportedOperations.keys(); ranks.hasMoreElements(); ) {
                        OperationRank operationRank = (OperationRank)ranks.nextElement();
                        entry = new Tracer.JsonObject();
                        // Explain mode omits the rank text and keeps only the element lists.
                        if (!this.explainMode) {
                            entry.put("rank", operationRank == null ? null : operationRank.toString());
                        }

                        entry.put("element", this.describeObjects((List)unsupportedOperations.get(operationRank), seen));
                        unsupported.add(entry);
                    }
                }

                // Unsupported_Elements is omitted only when no entry was built; an entry whose
                // element list came back empty is still kept.
                if (!unsupported.isEmpty()) {
                    evaluation.put("Unsupported_Elements", unsupported);
                }

                Tracer.JsonArray results = getOrCreateArray(this.current.data, "Query_Evaluation_Result");
                results.add(evaluation);
                return;
            }
        }
    }

    @Override
    protected void traceStatementEnd(IDataStatement statement) throws Exception {
        // Statements without parameters return before taking the lock.
        QueryParameterCollection parameters = statement == null ? null : statement.getQueryParameters();
        if (parameters != null && parameters.size() != 0) {
            synchronized(this.lock) {
                if (this.current == null) {
                    return;
                }

                // Parameters from repeated calls on the same operation append to one array, and
                // each value is written through getValueAsString.
                Tracer.JsonArray parameterArray = getOrCreateArray(this.current.data, "Parameters");
                Iterator iterator = parameters.iterator();

                while(iterator.hasNext()) {
                    QueryParameter parameter = (QueryParameter)iterator.next();
                    Tracer.JsonObject parameterObject = new Tracer.JsonObject();
                    parameterObject.put("Name", parameter.getName());
                    parameterObject.put("Value", parameter.getValueAsString());
                    parameterArray.add(parameterObject);
                }
            }
        }

    }

    @Override
    public void finish() {
        // Clearing prioritized makes later operations report the 'query execution' phase again.
        this.prioritized = false;
    }

    @Override
    public String describe() {
        // An empty string is returned while nothing has been traced.
        String empty = "";
        synchronized(this.lock) {
            if (this.root == null) {
                return empty;
            }

            String json = this.root.toJson();
            // With a file name set, the JSON is written to that file and the file's content is
            // read back and returned in its place.
            if (!StringUtil2.isNullOrEmpty(this.name)) {
                try {
                    StringUtil2.writeFile(json, this.name, false);
                    json = StringUtil2.readFile(this.name);
                } catch (Exception e) {
                    // the in-memory JSON is returned when the file cannot be used
                }
            }

            return json;
        }
    }

    @Override
    public void initialize() throws Exception {
        synchronized(this.lock) {
            // Only the tree is cleared here; the next traced statement rebuilds root through
            // now().
            this.root = null;
            this.current = null;
        }
    }

    private void now() {
        // The root starts with an empty top-level op array, and finish() clears prioritized, so a
        // fresh trace starts in the 'query execution' phase.
        if (this.root == null) {
            this.root = new Tracer.JsonObject();
            Tracer.JsonObject mode = new Tracer.JsonObject();
            mode.put("op", new Tracer.JsonArray());
            this.root.put(this.modeName, mode);
            this.finish();
        }
    }

    private void beginOperation(SqlStatement statement, String description) {
        // Ids come from the shared depth counter, which this method only increments. They
        // therefore number operations in opening order (1, 2, 3 …) rather than by nesting level.
        int id = ++this.depth;
        Tracer.JsonObject operation = new Tracer.JsonObject();
        // Numbers are stored as strings, so toJsonValue writes them quoted, as in "id":"4".
        operation.put("id", StringUtil2.intToString(id));
        operation.put("desc", description);
        // The phase follows prioritized, which traceFailure sets when the last open operation
        // closes and finish clears.
        operation.put("phase", this.prioritized ? "reading result" : "query execution");
        // impact is recorded only when it differs from DEFAULT_RANK and tracing is active.
        if (this.impact != DEFAULT_RANK && this.isTracingActive()) {
            operation.put("impact", this.impact.toString());
        }

        if (statement != null) {
            operation.put("query", statement.toString());
        }

        // The node holds the same JSON object that goes into the tree, so later puts through
        // current.data show up in the output.
        Tracer.TraceNode node = new Tracer.TraceNode(id, operation, this.current);
        // With no operation open, the new one joins the root list; otherwise it nests in the
        // parent's op array. Either way it becomes current, so each opened operation needs a
        // matching traceFailure to restore the parent.
        if (this.current == null) {
            this.rootOperations().add(operation);
        } else {
            getOrCreateArray(this.current.data, "op").add(operation);
        }

        this.current = node;
    }

    /**
     * Returns the top-level op array, recreating the mode object or the array if missing or
     * replaced. root must already exist, which traceDetailed ensures by calling now() first.
     */
    private Tracer.JsonArray rootOperations() {
        Tracer.JsonObject mode = (Tracer.JsonObject)this.root.get(this.modeName);
        if (mode == null) {
            mode = new Tracer.JsonObject();
            mode.put("op", new Tracer.JsonArray());
            this.root.put(this.modeName, mode);
        }

        Object operations = mode.get("op");
        if (!(operations instanceof Tracer.JsonArray)) {
            operations = new Tracer.JsonArray();
            mode.put("op", operations);
        }

        return (Tracer.JsonArray)operations;
    }

    private void traceSimple(IDataStatement dataStatement, SqlStatement statement, String description) throws Exception {
        this.traceDetailed(dataStatement, statement, description, new String[0], new String[0]);
    }

    private void traceDetailed(IDataStatement dataStatement, SqlStatement statement, String description, String[] keys, String[] values) throws Exception {
        // A data statement is converted to a SqlStatement outside the lock, and an explicitly
        // given SqlStatement takes precedence.
        if (statement == null && dataStatement != null) {
            statement = this.toSqlStatement(dataStatement);
        }

        synchronized(this.lock) {
            this.now();
            this.beginOperation(statement, description);

            // keys and values are parallel arrays, and values must be at least as long as keys. A
            // key already present, such as desc, has its value replaced.
            for(int i = 0; i < keys.length; ++i) {
                this.current.data.put(keys[i], values[i]);
            }

        }
    }

    private void addEvent(String text, TraceLevel level, int ordinal) {
        // Null or empty text is ignored, as is any event while no operation is open.
        if (!StringUtil2.isNullOrEmpty(text)) {
            synchronized(this.lock) {
                if (this.current == null) {
                    return;
                }

                // Slice events become ordinal/value objects. traceNamed passes -1, so a SLICE
                // event sent through it is recorded with ordinal "-1".
                if (level.equals(TraceLevel.SLICE)) {
                    Tracer.JsonArray slices = getOrCreateArray(this.current.data, "slice");
                    Tracer.JsonObject slice = new Tracer.JsonObject();
                    slice.put("ordinal", StringUtil2.intToString(ordinal));
                    slice.put("value", text);
                    slices.add(slice);
                    return;
                }

                String key = null;
                // INFO and COMMENTS share the info array, ACTION and WARNING get their own arrays,
                // and any other level is dropped.
                if (!level.equals(TraceLevel.INFO) && !level.equals(TraceLevel.COMMENTS)) {
                    if (level.equals(TraceLevel.ACTION)) {
                        key = "action";
                    } else if (level.equals(TraceLevel.WARNING)) {
                        key = "warning";
                    }
                } else {
                    key = "info";
                }

                if (key != null) {
                    Tracer.JsonArray events = getOrCreateArray(this.current.data, key);
                    events.add(text);
                }

            }
        }
    }

    private void traceResultSet(IResultSet resultSet) throws Exception {
        // Metadata is fetched outside the try, so errors from getMetadata propagate unwrapped;
        // only failures while building the schema are wrapped with the tracing error record.
        ColumnInfo[] metadata = resultSet.getMetadata();

        try {
            Tracer.JsonObject resultSetObject = new Tracer.JsonObject();
            resultSetObject.put("Schema", this.describeColumns(metadata));
            // current must be non-null here, which traceFailure checks before calling.
            this.current.data.put("ResultSet", resultSetObject);
        } catch (Exception e) {
            throw ErrorFactory.wrap(e, new ErrorRecord(393217, "[Tracing info] Getting result set while tracing has been interrupted by exception."));
        }
    }

    private Tracer.JsonArray describeColumns(ColumnInfo[] columns) {
        Tracer.JsonArray columnArray = new Tracer.JsonArray();
        // A null column array yields an empty Schema array rather than null.
        if (columns != null) {
            for(int i = 0; i < columns.length; ++i) {
                ColumnInfo column = columns[i];
                Tracer.JsonObject columnObject = new Tracer.JsonObject();
                columnObject.put("TableName", column.getTableName());
                columnObject.put("TableAlias", column.getTableAlias());
                columnObject.put("ColumnName", column.getColumnName());
                columnObject.put("ColumnAlias", column.getColumnAlias());
                columnArray.add(columnObject);
            }
        }

        return columnArray;
    }

    private Tracer.JsonArray describeObjects(List<Object> objects, HashSet<Object> seen) throws Exception {
        Tracer.JsonArray objectArray = new Tracer.JsonArray();
        if (objects == null) {
            return objectArray;
        } else {
            SqlBuilder builder = SqlBuilder.createBuilder();
            Iterator iterator = objects.iterator();

            while(iterator.hasNext()) {
                Object object = iterator.next();
                // Objects are de-duplicated by equals and hashCode through seen. An object is
                // marked seen even when buildText returns null, so later lists sharing the set
                // skip it too.
                if (!seen.contains(object)) {
                    seen.add(object);
                    String sql = this.buildText(object, builder);
                    if (sql != null) {
                        Tracer.JsonObject objectEntry = new Tracer.JsonObject();
                        objectEntry.put("SQL", sql);
                        // Explain mode keeps only the SQL text and drops the object's toString.
                        if (!this.explainMode) {
                            objectEntry.put("Object", object.toString());
                        }

                        objectArray.add(objectEntry);
                    }
                }
            }

            return objectArray;
        }
    }

    /**
     * Any existing non-array value under the key is overwritten. A node carrying "slice":"2" from
     * traceStatementAt loses that string when its first SLICE event arrives and gets an array
     * instead.
     */
    private static Tracer.JsonArray getOrCreateArray(Tracer.JsonObject object, String key) {
        Object value = object.get(key);
        if (value instanceof Tracer.JsonArray) {
            return (Tracer.JsonArray)value;
        } else {
            Tracer.JsonArray array = new Tracer.JsonArray();
            object.put(key, array);
            return array;
        }
    }

    /**
     * Ordered JSON array whose items may be nested objects or arrays, strings, numbers, booleans
     * or null, each rendered through toJsonValue.
     */
    static class JsonArray {
        private final List<Object> items = new ArrayList();

        private JsonArray() {
        }

        public void add(Object item) {
            this.items.add(item);
        }

        public boolean isEmpty() {
            return this.items.isEmpty();
        }

        public String toJson() {
            StringBuilder builder = new StringBuilder();
            builder.append('[');

            for(int i = 0; i < this.items.size(); ++i) {
                if (i > 0) {
                    builder.append(',');
                }

                builder.append(Tracer.toJsonValue(this.items.get(i)));
            }

            builder.append(']');
            return builder.toString();
        }
    }

    /**
     * Ordered JSON object kept as two parallel lists, so output follows insertion order and
     * lookups scan the key list linearly.
     */
    static class JsonObject {
        private final List<String> keys = new ArrayList();
        private final List<Object> values = new ArrayList();

        private JsonObject() {
        }

        public void put(String key, Object value) {
            // Putting an existing key replaces its value but keeps its original position. Keys
            // compare with equals, and a null key is accepted.
            int index = this.keys.indexOf(key);
            if (index >= 0) {
                this.values.set(index, value);
            } else {
                this.keys.add(key);
                this.values.add(value);
            }
        }

        public Object get(String key) {
            int index = this.keys.indexOf(key);
            return index >= 0 ? this.values.get(index) : null;
        }

        public String toJson() {
            StringBuilder builder = new StringBuilder();
            builder.append('{');

            for(int i = 0; i < this.keys.size(); ++i) {
                if (i > 0) {
                    builder.append(',');
                }

                builder.append('"').append(Tracer.escapeJson(this.keys.get(i))).append('"').append(':');
                builder.append(Tracer.toJsonValue(this.values.get(i)));
            }

            builder.append('}');
            return builder.toString();
        }
    }

    /**
     * Link in the chain of open operations: id is the operation number, data is the JSON object in
     * the tree, and parent is the enclosing open operation, null at top level.
     */
    static class TraceNode {
        final int id;
        final Tracer.JsonObject data;
        final Tracer.TraceNode parent;

        TraceNode(int id, Tracer.JsonObject data, Tracer.TraceNode parent) {
            this.id = id;
            this.data = data;
            this.parent = parent;
        }
    }

    private static String toJsonValue(Object value) {
        // Java null becomes the JSON literal null.
        if (value == null) {
            return "null";
        }
        if (value instanceof Tracer.JsonObject) {
            return ((Tracer.JsonObject)value).toJson();
        }
        if (value instanceof Tracer.JsonArray) {
            return ((Tracer.JsonArray)value).toJson();
        }
        // numbers and booleans are written unquoted, everything else as a JSON string
        if (!(value instanceof Boolean) && !(value instanceof Integer) && !(value instanceof Long) && !(value instanceof Double)
                && !(value instanceof Float)) {
            return '"' + escapeJson(value.toString()) + '"';
        }
        // Only Boolean, Integer, Long, Double and Float reach this line. Other Number types such
        // as Short or BigDecimal were quoted above, as were the string ids stored by
        // beginOperation.
        return value.toString();
    }

    private static String escapeJson(String text) {
        // Null text yields an empty string, so a null key is written as "".
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            switch (ch) {
                // Backspace, tab, newline, form feed, carriage return, quote and backslash get
                // their two-character escapes.
                case '\b':
                    builder.append("\\b");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                default:
                    if (ch < ' ') {
                        // other control characters become a four digit \\u escape
                        String hex = StringUtil2.toHex(ch, 1, true);
                        builder.append("\\u");
                        // The hex text from StringUtil2.toHex is left-padded with zeros to four
                        // digits, so a two-digit result gets two leading zeros.
                        for (int length = hex.length(); length < 4; length++) {
                            builder.append('0');
                        }
                        builder.append(hex);
                        break;
                    }
                    // Characters from space upward, including non-ASCII ones, are copied unchanged
                    // rather than escaped.
                    builder.append(ch);
                    break;
            }
        }
        return builder.toString();
    }
}
