/*
 * Mutable holder carrying one CLAUSE_TYPE value in a public field.
 */
package CalvoRio;

import cdata.sql.CLAUSE_TYPE;

final class ClauseHolder {
    public CLAUSE_TYPE clauseType;
}
