package CalvoRio;

/**
 * Source of the error replies a message handler may send; the handlers so far send none.
 */
interface ErrorProvider {
}
