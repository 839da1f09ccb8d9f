/*
 * Declares the logging callbacks used to report coded messages, requests, transfer progress with
 * per-operation success flags, warnings, details, raw text and code payloads.
 */
package CalvoRio;

public interface RsbLogger {
	public void logMessage(int logEvent, String msg);
	public void logRequest(String method, String tenantId, String baseUrl, String[] params);
	public void logProgress(long totalBytes, int numSuccessfulOps, int numFailedOps, boolean[] successfulOps);
	public void logWarning(String logEvent, String private1, String private2);
	public void logDetail(String logevent, String target, String privatedata1, String privatedata2);
	public void logText(String data);
	public void logCode(String payload, String method, int logMessageType);
}
