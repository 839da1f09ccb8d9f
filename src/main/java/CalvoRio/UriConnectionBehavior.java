/*
 * Runs one of several connection-test actions, chosen by the TestConnectionBehavior connection
 * property. apply reads the property from the context's connection attribute, defaults it to
 * LIST_OR_READ_FILES, normalizes it and dispatches to the matching protected method. Subclasses
 * narrow the accepted set by overriding supportedBehaviors and implement the actions they accept;
 * each base action throws a not-supported error. Static helpers build the URI errors that such
 * actions report.
 */
package CalvoRio;

import cdata.sql.DriverException;
import cdata.sql.ErrorRecord;

public abstract class UriConnectionBehavior implements ScalarFunction {

    public static final String PROPERTY_NAME = "TestConnectionBehavior";
    public static final String AUTHENTICATE = "AUTHENTICATE";

    public static final String LIST_OR_READ_FILES = "LIST_OR_READ_FILES";
    public static final String READ_FILE = "READ_FILE";
    public static final String LIST_FILES = "LIST_FILES";
    public static final String NO_OPERATION = "NO_OPERATION";

    private static final String INVALID_VALUE_MESSAGE = "Invalid value provided for connection property " +
            "{0}. Possible values: [{1}]";
    private static final String NOT_SUPPORTED_MESSAGE = "{0} is not supported.";

    protected ExecutionContext context;
    protected PropertySource connection;

    @Override
    public void apply(ExecutionContext context) throws EvaluationException {
        this.context = context;
        // The context must carry a PropertySource under the connection attribute, or this cast
        // fails.
        connection = (PropertySource)context.getAttribute("connection");
        String connectionBehavior = StringUtils.orDefault(connection.getConnectionProperty(PROPERTY_NAME), LIST_OR_READ_FILES);
        // Only the normalized value is compared with the constants, so a match depends on
        // normalize producing their exact spelling.
        connectionBehavior = StringUtils.normalize(connectionBehavior);
        String[] supportedBehaviors = supportedBehaviors();
        // The value is checked against supportedBehaviors rather than the five constants, so a
        // subclass that leaves READ_FILE out gets the invalid-value error for it although a case
        // exists below.
        if (StringUtils.arrayContains(supportedBehaviors, connectionBehavior)) {
            switch (connectionBehavior) {
                case LIST_OR_READ_FILES:
                    listOrReadFiles();
                    return;
                case READ_FILE:
                    readFile();
                    return;
                case LIST_FILES:
                    listFiles();
                    return;
                case NO_OPERATION:
                    noOperation();
                    return;
                case AUTHENTICATE:
                    authenticate();
                    return;
                // A supported name that is none of the five constants falls through to the same
                // invalid-value error.
                default:
                    break;
            }
        }
        // The message lists the supported values joined with commas, all five for the base class.
        throw ErrorFactory.create(new ErrorRecord.Builder().withMessage(INVALID_VALUE_MESSAGE, PROPERTY_NAME, StringUtils.join(", ", supportedBehaviors)).withCode(327683).buildDefaults());
    }

    @Override
    public String getName() {
        return "";
    }

    protected String[] supportedBehaviors() {
        return new String[]{LIST_OR_READ_FILES, READ_FILE, LIST_FILES, NO_OPERATION, AUTHENTICATE};
    }

    protected void listOrReadFiles() throws EvaluationException {
        throw ErrorFactory.unsupported(new ErrorRecord.Builder().withMessage(NOT_SUPPORTED_MESSAGE, LIST_OR_READ_FILES).buildDefaults());
    }

    protected void listFiles() throws EvaluationException {
        throw ErrorFactory.unsupported(new ErrorRecord.Builder().withMessage(NOT_SUPPORTED_MESSAGE, LIST_FILES).buildDefaults());
    }

    protected void readFile() throws EvaluationException {
        throw ErrorFactory.unsupported(new ErrorRecord.Builder().withMessage(NOT_SUPPORTED_MESSAGE, READ_FILE).buildDefaults());
    }

    protected void noOperation() throws EvaluationException {
        throw ErrorFactory.unsupported(new ErrorRecord.Builder().withMessage(NOT_SUPPORTED_MESSAGE, NO_OPERATION).buildDefaults());
    }

    protected void authenticate() throws EvaluationException {
        throw ErrorFactory.unsupported(new ErrorRecord.Builder().withMessage(NOT_SUPPORTED_MESSAGE, AUTHENTICATE).buildDefaults());
    }

    protected static DriverException mustExistError(String uri, String uriType, DriverException origin) {
        // With an origin exception, its message is appended and its code reused; without one,
        // there is no suffix and the fixed code 524290 is used.
        String extension = origin == null ? "" : " Original exception: " + origin.getMessage();
        int code = origin == null ? 524290 : origin.code();
        return ErrorFactory.wrap(origin, new ErrorRecord.Builder().withMessage("The URI must point to an existing {0}. Provided URI: [{1}].{2}", uriType, uri, extension).withCode(code).buildDefaults());
    }

    protected static DriverException mustBeFileError(String uri, DriverException origin) {
        String extension = origin == null ? "" : " Original exception: " + origin.getMessage();
        // Unlike mustExistError, the code stays fixed even when an origin is given, though the
        // origin's message is still appended.
        return ErrorFactory.wrap(origin, new ErrorRecord.Builder().withMessage("The URI must point to a file. Provided URI: [{0}].{1}", uri, extension).withCode(524293).buildDefaults());
    }

    protected static DriverException mustBeDirectoryError(String uri, DriverException origin) {
        String extension = origin == null ? "" : " Original exception: " + origin.getMessage();
        return ErrorFactory.wrap(origin, new ErrorRecord.Builder().withMessage("The URI must point to a directory. Provided URI: [{0}].{1}", uri, extension).withCode(524292).buildDefaults());
    }

    protected static DriverException mustBeNonEmptyDirectoryError(String uri) {
        // No origin exception is wrapped and no code is set here.
        return ErrorFactory.create(new ErrorRecord.Builder().withMessage("The URI must point to a non-empty directory. Provided URI: [{0}].", uri).buildDefaults());
    }
}
