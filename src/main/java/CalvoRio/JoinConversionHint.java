package CalvoRio;

/**
 * The name the engine reads the outer joins to promote under; the same thing as NullableAliasSet.
 */
public class JoinConversionHint extends NullableAliasSet {
}
