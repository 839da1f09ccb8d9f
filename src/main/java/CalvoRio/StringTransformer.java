/*
 * Single-method contract that maps one input string to an output string.
 */
package CalvoRio;

public interface StringTransformer
{
	String transform(String text);
}
