package CalvoRio;

/**
 * The running state of one aggregate: values are added one by one and the result read at the
 * end.
 */
public abstract class Aggregate {
    public abstract void addValue(ValueNode value) throws Exception;

    public abstract Object getResult();
}
