/*
 * Wraps an IDataAccess in a dynamic proxy that repeats failed calls, provided the wrapped object
 * also implements ErrorPolicy. Each call through the proxy reaches RetryHandler.invoke, which
 * forwards it to the real object. When the call fails, ErrorClassifier decides whether the error
 * counts as retryable or transient. Retryable or transient failures are retried after a delay
 * until maxRetries is used up or the policy declines. Retry delay and maximum come from
 * RetrySettings for the connection.
 */
package CalvoRio;

import cdata.sql.IDataAccess;
import cdata.sql.IDataConnection;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/// <summary>
/// retry proxy for IDataAccess
/// </summary>
public class RetryDataAccess extends BaseDataAccess {

    /**
     * Both fields must be assigned before initProxy runs, because initProxy reads dataAccess and
     * connection to build the handler.
     */
    public RetryDataAccess(IDataConnection connection, IDataAccess dataAccess){
        this.dataAccess = dataAccess;
        this.connection = connection;
        this.initProxy();
    }

    @Override
    public void initProxy(){
        // The proxy is built only when the data access is also its own ErrorPolicy; otherwise
        // handler is null and the proxy field is left unchanged.
        if(dataAccess instanceof ErrorPolicy) {
            Class<?> classType = dataAccess.getClass();
            handler = new RetryHandler(dataAccess,(ErrorPolicy)dataAccess, connection);
            // The proxy implements only the interfaces the concrete class declares directly, and
            // every method called on it goes through RetryHandler.invoke.
            this.proxy = (IDataAccess) Proxy.newProxyInstance(classType.getClassLoader(), classType.getInterfaces(), handler);
        }
        else{
            handler = null;
        }
    }


    class RetryHandler implements InvocationHandler {
        private int retryDelay;
        private int maxRetries;
        private IDataAccess dataAccess;
        private ErrorPolicy errorHandler;
        private IDataConnection connection;

        public RetryHandler(IDataAccess dataAccess, ErrorPolicy errorHandler, IDataConnection connection){
            this.dataAccess = dataAccess;
            this.errorHandler = errorHandler;
            this.connection = connection;
            // Delay and retry limit are read once, when the handler is created, and not re-read on
            // later calls.
            this.retryDelay = RetrySettings.getRetryDelay(connection);
            this.maxRetries = RetrySettings.getMaxRetries(connection);
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable{
            Object value = null;
            int retryCount = 0;
            // A local copy is used so that a delay requested by an error changes only the
            // remaining retries of this call, not later calls.
            int retryDelay = this.retryDelay;

            while(true){
                Exception originalException;
                try{
                    // Counted before the attempt, so the first call is attempt 1; with maxRetries
                    // 2, attempts 1 and 2 may be retried and a failing attempt 3 is final, giving
                    // at most three calls.
                    retryCount++;
                    value = method.invoke(dataAccess, args);
                    originalException = null;
                }
                catch(InvocationTargetException e1){
                    //get exception
                    Throwable immediateException = e1.getTargetException();

                    //do not handle non-exceptions
                    if(!(immediateException instanceof Exception)){
                        // Errors and other non-Exception throwables skip classification and retry
                        // entirely.
                        throw immediateException;
                    }
                    Exception exception = (Exception)immediateException;
                    EvaluationException causeException = ErrorClassifier.findRetryableError(exception);
                    EvaluationException fallbackException = ErrorClassifier.findTransientError(exception);

                    //should retry?
                    boolean handled = causeException != null || fallbackException != null;

                    if(retryCount <= maxRetries && handled){
                        EvaluationException currentException;
                        if(causeException != null){
                            //the error may request its own retry delay
                            if(ErrorClassifier.getRetryDelay(causeException) > 0){
                                // Once set, the requested delay stays in effect for every later
                                // retry of this same call.
                                retryDelay = ErrorClassifier.getRetryDelay(causeException);
                            }
                            currentException = causeException;
                        }
                        else{
                            currentException = fallbackException;
                        }

                        //log retry
                        if(connection.getLogger() !=null){
                            connection.getLogger().log(1, LogCategory.RETRY,
                                    MessageFormatter.format("Retrying the request attempt number [{0}] after finding error: {1}", Integer.valueOf(retryCount), StringUtils.describe(currentException)));
                        }

                        try{
                            Thread.sleep(retryDelay);
                        }
                        catch (InterruptedException e){
                            // An interrupted sleep is logged, the interrupt status is kept and the
                            // original exception is thrown without further retries.
                            ErrorLogger.log(e);
                            Thread.currentThread().interrupt();
                            throw exception;
                        }
                        // When the policy declines, the original exception is thrown without
                        // passing through handle.
                        if(errorHandler.shouldRetry(currentException)){
                            continue;
                        }
                        originalException = exception;
                    }
                    //not successful, throw exception
                    else {
                        originalException = exception;
                        // handle sees the failure only when retries are used up or the error was
                        // neither retryable nor transient, and the exception is still thrown
                        // afterwards.
                        errorHandler.handle(originalException);
                    }
                }
                if(originalException !=null){
                    throw originalException;
                }
                return value;
            }
        }
    }
}
