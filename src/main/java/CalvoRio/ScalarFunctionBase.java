package CalvoRio;

/**
 * The formatter base under another name: every member is inherited from FormatterBase.
 */
public abstract class ScalarFunctionBase extends FormatterBase {
}
