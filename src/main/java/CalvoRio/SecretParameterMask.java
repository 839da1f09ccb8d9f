/*
 * Base class for named masks tied to a statement. sensitiveNames lists the parameter names treated
 * as secret.
 */
package CalvoRio;

import cdata.sql.SqlStatement;

abstract class SecretParameterMask {
    public static final String[] sensitiveNames;
    protected SqlStatement statement;

    static {
        sensitiveNames = new String[]{"password", "oauthverifier", "SecurityToken"};
    }

    public void setStatement(final SqlStatement stmt) {
        this.statement = stmt;
    }

    public abstract String getName();
}
