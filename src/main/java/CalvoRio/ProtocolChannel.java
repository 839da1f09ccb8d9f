/*
 * Declares a message channel that reads a message, sends one and returns its response, discards a
 * message, and closes.
 */
package CalvoRio;

public interface ProtocolChannel {
  ParameterWriter readMessage() throws Exception;

  ChannelResponse sendMessage(ParameterWriter message) throws Exception;

  void discard(ParameterWriter message);

  void close();
}
