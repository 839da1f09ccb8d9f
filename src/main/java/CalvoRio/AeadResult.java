/*
 * The result of an authenticated engine's seal or open call: a transform with a tag.
 */
package CalvoRio;

public interface AeadResult extends CipherResult, TagTransform {
}
