/*
 * Declares no members of its own and only extends CmsComponent, so it serves as a marker type.
 */
package CalvoRio;

public interface CmsDecryptable extends CmsComponent {
}
