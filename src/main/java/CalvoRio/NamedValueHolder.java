/*
 * A named holder linked to a ValueTarget, with a counter that starts at 0.
 */
package CalvoRio;

public class NamedValueHolder extends ValueHolderBase {
    public String name = "";
    public ValueTarget target = null;
    public int count = 0;

    public NamedValueHolder(String n, ValueTarget t) {
        this.name = n;
        this.target = t;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy shares the same target reference and starts with count reset to 0.
        return new NamedValueHolder(this.name, this.target);

    }

}
