package CalvoRio;

/**
 * Base of the elements of an OpenDocument (ODF) document.
 */
public abstract class OdfElement {
}
