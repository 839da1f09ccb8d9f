package CalvoRio;

/**
 * Base of the decoders' saved states; it holds nothing itself, each subclass keeps the buffers it
 * needs to resume.
 */
abstract class DecoderStateBase {
}
