package CalvoRio;

/**
 * The engine's name for OuterJoinTypeModifier: promotes the outer joins named in the alias set to
 * INNER joins.
 */
public class OuterJoinPromoter extends OuterJoinTypeModifier {
    public OuterJoinPromoter(NullableAliasSet nullableAliasSet) {
        super(nullableAliasSet);
    }

    public OuterJoinPromoter() {
        super();
    }
}
