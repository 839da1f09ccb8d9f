/*
 * A NameMapper whose code is set to 161 when it is constructed.
 */
package CalvoRio;

class FixedCodeNode extends NameMapper {
    public FixedCodeNode() {
        this.code = 161;
    }
}
