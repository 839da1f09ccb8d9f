/*
 * Handles an execute-command message by logging its type name and command text at level 2, handing
 * the command to the query message handler, and returning a NullClock.
 */
package CalvoRio;

final class ExecuteCommandHandler extends MessageHandlerBase {
  private final QueryMessageHandler m_connectionMessageHandler;

  public ExecuteCommandHandler(MessageReceiver messageReceiver, ErrorProvider errorProvider, QueryMessageHandler queryMessageHandler) {
    super(messageReceiver, errorProvider);
    m_connectionMessageHandler = queryMessageHandler;
  }

  @Override
  public Clock handle(ExecuteCommandMessage executeCommandMessage) throws Exception {
    logger.log(2, connection.getId(), ExecuteCommandMessage.getTypeName(executeCommandMessage.getType()) +
        " " + executeCommandMessage.getCommand());
    m_connectionMessageHandler.handleCommand(executeCommandMessage.getCommand());
    return new NullClock();
  }
}
