/*
 * A concrete subclass of OdfElement that adds nothing of its own.
 */
package CalvoRio;

public class DefaultOdfElement extends OdfElement {
}
