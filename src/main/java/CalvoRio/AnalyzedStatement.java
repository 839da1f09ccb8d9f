package CalvoRio;

import cdata.sql.SqlSelectStatement;
import cdata.sql.SqlStatement;

/**
 * A sub-query whose support by the source was already analysed. A direct statement can be sent to
 * the source whole; one that requires the engine must be run by the engine, any other is passed
 * through.
 */
public class AnalyzedStatement extends SqlSelectStatement {
	private boolean direct;
	private boolean requiresEngine;

	public AnalyzedStatement(SqlSelectStatement select, boolean direct, boolean requiresEngine) {
		super(null);
		copyFrom(select);
		this.direct = direct;
		this.requiresEngine = requiresEngine;
	}

	public boolean isDirect() {
		return direct;
	}

	public boolean requiresEngine() {
		return requiresEngine;
	}

	@Override
	public Object clone() {
		return new AnalyzedStatement(this, direct, requiresEngine);
	}

	@Override
	protected void copyFrom(SqlStatement source) {
		super.copyFrom(source);
		if (source instanceof AnalyzedStatement) {
			direct = ((AnalyzedStatement) source).direct;
			requiresEngine = ((AnalyzedStatement) source).requiresEngine;
		}
	}
}
