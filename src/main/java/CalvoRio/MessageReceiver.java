package CalvoRio;

/**
 * The connection a message handler serves: its id and its log.
 */
interface MessageReceiver {
  String getId();

  MessageHandlerBase.Log getLog();
}
