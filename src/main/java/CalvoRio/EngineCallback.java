package CalvoRio;

/** Receives an engine's progress and status events. */
interface EngineCallback {
  void onProgress(int percent, String message);

  void onStatus(long seq, int messageID);
}
