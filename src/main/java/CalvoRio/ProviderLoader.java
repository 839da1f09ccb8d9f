package CalvoRio;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * Class loader for a JDBC driver kept outside the class path: load gives one over a jar file, or
 * over every jar in a folder, that looks in those jars before its parent.
 */
public abstract class ProviderLoader extends URLClassLoader {
   protected ProviderLoader(URL[] urls, ClassLoader parent) {
      super(urls, parent);
   }

   public static ProviderLoader load(String path) throws Exception {
      File file = new File(path);
      if (!file.exists()) {
         throw new CacheMissException("ProviderLoader", "The provider path '" + path + "' does not exist.");
      }
      List<URL> urls = new ArrayList<>();
      File[] jars = file.isDirectory() ? file.listFiles((dir, name) -> name.toLowerCase().endsWith(".jar")) : new File[] { file };
      for (File jar : jars) {
         urls.add(jar.toURI().toURL());
      }
      return new IsolatedClassLoader(urls.toArray(new URL[0]), ProviderLoader.class.getClassLoader());
   }
}
