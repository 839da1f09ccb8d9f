package CalvoRio;

/**
 * ColumnRewriter under the name some rules implement.
 */
public interface ExpressionRewriter3 extends ColumnRewriter {
}
