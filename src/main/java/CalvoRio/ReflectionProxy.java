package CalvoRio;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Calls methods of an object whose class is not known at compile time. Each method is registered
 * once by name and parameter types in a numbered slot, then invoked by its slot.
 */
public class ReflectionProxy {
  private final Object instance;
  private final Method[] methods;

  public ReflectionProxy(Object instance, int count) {
    this.instance = instance;
    this.methods = new Method[count];
  }

  /**
   * Looks the public method up on the instance's class; a method the class lacks is an error.
   */
  protected void registerMethod(int slot, String name, Class<?>[] parameterTypes) throws NoSuchMethodException {
    this.methods[slot] = this.instance.getClass().getMethod(name, parameterTypes);
  }

  /**
   * Invokes the method of the slot; the exception the method threw is rethrown as it is.
   */
  protected Object invoke(int slot, Object... args) throws Exception {
    Method method = this.methods[slot];
    if (method == null) {
      throw new NoSuchMethodException("No method registered in slot " + slot + " of " + this.instance.getClass().getName());
    }
    try {
      return method.invoke(this.instance, args);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof Exception) {
        throw (Exception) cause;
      }
      throw e;
    }
  }
}
