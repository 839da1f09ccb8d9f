package CalvoRio;

/**
 * NumberArgs under another name: every member is inherited from it.
 */
public class NumericParser extends NumberArgs {
}
