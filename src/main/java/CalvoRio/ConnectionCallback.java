/*
 * Callback interface with handlers for coded events, status text and positioned data chunks.
 */
package CalvoRio;

public interface ConnectionCallback extends CallbackBase {
    void onEvent(int code, String message);

    void onStatus(String message);

    void onData(long position, int offset, int count, boolean[] flags);
}
