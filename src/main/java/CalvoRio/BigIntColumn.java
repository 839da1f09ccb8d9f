/*
 * Typed column fixed to the JDBC BIGINT type and the default spec.
 */
package CalvoRio;

import java.sql.Types;

class BigIntColumn extends TypedColumn {
	public BigIntColumn() {
		super(BigIntColumn.DEFAULT_SPEC, Types.BIGINT);
	}
}
