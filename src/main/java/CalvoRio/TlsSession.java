package CalvoRio;

/**
 * The TLS session a ConnectionState belongs to. The first commit only resets it, together with
 * the state's record buffers, so it holds nothing of its own yet. (Session is the engine's
 * session a SessionProvider opens, an interface.)
 */
class TlsSession {
  public void reset() {
  }
}
