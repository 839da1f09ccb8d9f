package CalvoRio;

/**
 * The response a ProtocolChannel returns for a message it sent.
 */
class ChannelResponse {
}
