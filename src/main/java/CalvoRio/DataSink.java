package CalvoRio;

/**
 * The root of the data sinks; StreamSink adds the per-column stream and value writes.
 */
interface DataSink {
}
