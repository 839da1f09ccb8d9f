package CalvoRio;

/**
 * An open session a SessionProvider hands out.
 */
public interface Session {
}
