package CalvoRio;

/**
 * The slot-based reflective caller under the name ReflectiveLogger extends, with the parameter
 * types its subclasses register methods with.
 */
public class ReflectiveInvoker extends ReflectionProxy {
  protected static final Class<?> intType = int.class;
  protected static final Class<?> stringType = String.class;

  public ReflectiveInvoker(Object target, int count) {
    super(target, count);
  }
}
