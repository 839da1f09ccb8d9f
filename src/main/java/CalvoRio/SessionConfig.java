/*
 * Per-session holder of scoped properties, transaction state, row context and result cache, with
 * all public fields starting unset.
 */
package CalvoRio;

class SessionConfig {

	public SessionProperties getScope(String scope) {
		// Only "GLOBAL", in any letter case, selects globalScope; null or any other name gets
		// localScope.
		if (scope != null && scope.equalsIgnoreCase("GLOBAL")) return globalScope; else return localScope;
	}

	public boolean globalEnabled;
	public boolean localEnabled;
	public SessionProperties globalScope;
	public SessionProperties localScope;
	public TransactionState transactionState;
	public RowContext rowContext;
	public ResultCache resultCache;
	
	/**
	 * Static, so one buffer is shared by every SessionConfig.
	 */
	public static byte[] buffer = null;
}
