package CalvoRio;

/**
 * The name the statement executor uses for a capability evaluator without a delegate; the same
 * thing as QueryCapabilityEvaluator.
 */
public class CapabilityChecker extends QueryCapabilityEvaluator {

    public CapabilityChecker() {
        super(null);
    }
}
