package CalvoRio;

/**
 * The root of the result sinks; ResultSink adds the write overloads.
 */
public interface SinkBase {
}
