/*
 * Adapts an arbitrary object to SchemaSource by calling its listSchemas and getSchema methods
 * through reflection. The method handles are registered lazily on first use under a lock. When a
 * call throws any exception, the exception is logged as a warning if a logger is set, and the
 * method returns an empty list or null instead of rethrowing.
 */
package CalvoRio;

import cdata.sql.ILogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class implementing the SchemaSource interface by calling the respective methods via
 * reflection.
 */
public class SchemaMetadataProvider extends ReflectionProxy implements SchemaSource {

  /**
   * Slot indexes into the two method slots that the base constructor reserves.
   */
  private static final int LIST_SCHEMAS = 0;

  private static final int GET_SCHEMA = 1;

  /**
   * Volatile so that the unlocked first check in ensureLoaded sees a completed load.
   */
  private volatile Boolean loaded = false;

  private ILogger logger;

  private Object loadLock = new Object();

  public SchemaMetadataProvider(Object instance) {
    super(instance, 2);
  }

  @Override
  public List<String> listSchemas() {
    try {
      this.ensureLoaded();

      Object result = invoke(LIST_SCHEMAS, new Object[] {});
      // A non-list result yields an empty list, and a list result is copied into a new ArrayList.
      if (result instanceof List<?>) {
        List<String> l = (List<String>) result;
        return new ArrayList<String>(l);
      } else {
        return new ArrayList<String>();
      }
    } catch (Exception e) {
      if (this.logger != null) {
        this.logger.log(
            3,
            LogModules.WARNING.withCode("ListSchemas"),
            ProviderMessages.format("Warning: {0}", new Object[] {StringUtil2.exceptionMessage(e)}));
      }
    }

    return new ArrayList<String>();
  }

  @Override
  public String getSchema(String query) throws Exception {
    try {
      this.ensureLoaded();

      return (String) invoke(GET_SCHEMA, new Object[] {query});
    } catch (Exception e) {
      if (this.logger != null) {
        this.logger.log(
            3,
            LogModules.WARNING.withCode("GetSchema"),
            ProviderMessages.format("Warning: {0}", new Object[] {StringUtil2.exceptionMessage(e)}));
      }
    }

    return null;
  }

  public void setLogger(ILogger logger) {
    this.logger = logger;
  }

  private void ensureLoaded() throws Exception {
    // Double-checked: the lock is taken only until the first load completes, and the re-check
    // inside stops a second thread from registering again.
    if (this.loaded) {
      return;
    }

    synchronized (this.loadLock) {
      if (this.loaded) {
        return;
      }

      // A missing method leaves its slot empty, so only calls of that method fail.
      try { registerMethod(LIST_SCHEMAS, "listSchemas", new Class<?>[] {}); } catch (NoSuchMethodException e) { }
      try { registerMethod(GET_SCHEMA, "getSchema", new Class<?>[] {String.class}); } catch (NoSuchMethodException e) { }

      loaded = true;
    }
  }
}
