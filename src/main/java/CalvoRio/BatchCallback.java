/*
 * Receives batches of DataRecord objects through one callback method.
 */
package CalvoRio;

public interface BatchCallback {
    void onRecords(DataRecord[] records);
}
