/*
 * Interface adding no members of its own to ScriptVisitor.
 */
package CalvoRio;

public interface SqlCommand extends ScriptVisitor {
}
