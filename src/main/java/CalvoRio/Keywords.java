package CalvoRio;

/**
 * The aggregate and window function names the binder tests membership against. KEYWORD_A and
 * KEYWORD_C to KEYWORD_L are both aggregates and window functions (used with or without OVER),
 * KEYWORD_M is an aggregate only, and KEYWORD_N to KEYWORD_S are window functions only, which
 * require an OVER clause.
 */
public final class Keywords {
    public static final String KEYWORD_A = "COUNT";
    public static final String KEYWORD_C = "SUM";
    public static final String KEYWORD_D = "AVG";
    public static final String KEYWORD_E = "MIN";
    public static final String KEYWORD_F = "MAX";
    public static final String KEYWORD_G = "COUNT_BIG";
    public static final String KEYWORD_H = "BIG_COUNT";
    public static final String KEYWORD_I = "STDEV";
    public static final String KEYWORD_J = "STDEVP";
    public static final String KEYWORD_K = "VAR";
    public static final String KEYWORD_L = "VARP";
    public static final String KEYWORD_M = "STRING_AGG";
    public static final String KEYWORD_N = "ROW_NUMBER";
    public static final String KEYWORD_O = "RANK";
    public static final String KEYWORD_P = "DENSE_RANK";
    public static final String KEYWORD_Q = "NTILE";
    public static final String KEYWORD_R = "LAG";
    public static final String KEYWORD_S = "LEAD";

    private Keywords() {
    }
}
