package CalvoRio;

/**
 * Opens sessions by name and schema for a user.
 */
public interface SessionProvider {
   Session openSession(String name, String schema, String username, String password) throws Exception;
}
