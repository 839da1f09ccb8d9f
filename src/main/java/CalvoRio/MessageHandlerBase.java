package CalvoRio;

/**
 * Base of the server-side message handlers: keeps the receiving connection, its log and the
 * error provider, and handles one message, returning the clock of any timed follow-up.
 */
abstract class MessageHandlerBase {
  /**
   * Where handlers write their lines: a level, the connection id and the text.
   */
  interface Log {
    void log(int level, String connectionId, String text);
  }

  protected final MessageReceiver connection;
  protected final ErrorProvider errorProvider;
  protected final Log logger;

  protected MessageHandlerBase(MessageReceiver messageReceiver, ErrorProvider errorProvider) {
    this.connection = messageReceiver;
    this.errorProvider = errorProvider;
    this.logger = messageReceiver.getLog();
  }

  public abstract Clock handle(ExecuteCommandMessage message) throws Exception;
}
