/*
 * Wraps a target object and passes log calls by reflection to its writeLog(int, String) method,
 * which the constructor registers under index 0.
 */
package CalvoRio;

public class ReflectiveLogger extends ReflectiveInvoker {

    private static final int logLevel = 0;

    public ReflectiveLogger(Object target) throws Exception {
        super(target, 1);

        registerMethod(0, "writeLog", new Class[]{ intType, stringType });
    }

    public void log(int level, String message) throws Exception {
        invoke(0, Integer.valueOf(level), message);
    }

}
