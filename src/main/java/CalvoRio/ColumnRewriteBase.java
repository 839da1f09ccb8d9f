package CalvoRio;

/**
 * BaseColumnRewriter under the name some rules extend.
 */
public abstract class ColumnRewriteBase extends BaseColumnRewriter {
}
