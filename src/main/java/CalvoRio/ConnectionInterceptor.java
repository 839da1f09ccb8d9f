package CalvoRio;

/**
 * Lets a caller supply or share the native connection a data access opens.
 */
public interface ConnectionInterceptor {
   void intercept(ConnectionHolder holder) throws Exception;
}
