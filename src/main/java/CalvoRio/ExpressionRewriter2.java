package CalvoRio;

/**
 * Static helpers the rewriters share about the tables a statement names.
 */
public class ExpressionRewriter2 {
    /**
     * A table that exists only while the statement runs: a common table expression of the
     * statement or one around it, or a temporary (#) table, such as the #dummy placeholder. Such
     * tables have no source metadata.
     */
    public static boolean isLocalTable(String name, RewriteContext context) {
        if (name == null) {
            return false;
        }
        return name.startsWith("#") || (context != null && context.definesTable(name));
    }
}
