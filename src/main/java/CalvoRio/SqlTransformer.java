package CalvoRio;

import java.util.List;

/**
 * SqlRewriter under the name some rewriters extend.
 */
public abstract class SqlTransformer extends SqlRewriter {
    protected SqlTransformer(SqlRewriter parent, List<Exception> errors) {
        super(parent, errors);
    }
}
