package CalvoRio;

/**
 * A plain growable byte buffer, the same thing as ByteQueue under another name.
 */
class Buffer extends ByteQueue {
}
