/*
 * Implements RAND with an optional integer seed. A new Random is built on each call, so the same
 * seed always returns the same value.
 */
package CalvoRio;

import cdata.sql.FunctionEvaluationContext;

import java.sql.Types;
import java.util.Random;

/**
 * Returns a random number between 0 to 1.
 *
 */
public class RandomFunction extends BaseFunction {

    /**
     * Creates the function.
     */
    public RandomFunction() {
        super("RAND", Types.DOUBLE, 0, 1);
    }

    
    @Override
    public Object evaluate(FunctionEvaluationContext context, Object[] args) throws Exception {
        checkArguments(args);
        if (args.length == 0) {
            // Without a seed, the current time in milliseconds is used, so two calls in the same
            // millisecond return the same value.
            return randomNow();
        } else {
            return randomSeeded(converter.getValueAsInt(args[0], 0));
        }
    }

    @Override
    public boolean isPreEvaluatable() {
        // The unseeded result changes between calls, so it must not be computed ahead of time.
        return false;
    }

    private double randomNow() {
        return randomSeeded(System.currentTimeMillis());
    }

    private double randomSeeded(long seed) {
        return new Random(seed).nextDouble();
    }
}
