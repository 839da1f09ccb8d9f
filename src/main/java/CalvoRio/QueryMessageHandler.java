package CalvoRio;

/**
 * Runs the command text a client sent.
 */
interface QueryMessageHandler {
  void handleCommand(String command) throws Exception;
}
