/*
 * Opens one LocalSession on the first openSession call and returns that same instance on every
 * later call. The name, schema and credential arguments are not used.
 */
package CalvoRio;

final class DeferredSessionFactory implements SessionProvider {

    private final SessionSource source;
    private final SessionOptions options;
    private LocalSession session;

    public DeferredSessionFactory(SessionSource source, SessionOptions options) {
        this.source = source;
        this.options = options;
    }

    @Override
    public Session openSession(String name, String schema, String username, String password) throws Exception {
        if (session != null) {
            return session;
        }
        session = new LocalSession(source, new SessionContext(), null, options); 
        return session;
    }
}
