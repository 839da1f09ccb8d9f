/*
 * Loads classes from its own URLs ahead of the parent, under the per-name class loading lock, and
 * checks package access first when a security manager is installed.
 */
package CalvoRio;

import java.net.URL;

final class IsolatedClassLoader extends ProviderLoader
{
   IsolatedClassLoader(URL[] urls, ClassLoader parent)
   {
      super(urls, parent);
   }
   
   // Child-first: looks in its own URLs before delegating to the parent.
   @Override
   public final Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException
   {
	  SecurityManager sm = System.getSecurityManager();
	  if (null != sm)
	  {
         int index = className.lastIndexOf('.');
         if (- 1 != index)
         {
            String packageName = className.substring(0, index);
            // Names without a dot are in the default package and skip the check.
            sm.checkPackageAccess(packageName);
         }
	  }
      
      synchronized(getClassLoadingLock(className))
      {
         Class result = findLoadedClass(className);
         if (null == result)
         {
        	try 
        	{
        	     // A ClassNotFoundException here is swallowed, so the lookup falls through to
        	     // super.loadClass below.
        	     result = findClass(className);
			}
        	catch(ClassNotFoundException e)
			{
			}
         }
         if (null == result)
         {
        	result = super.loadClass(className, resolve);        	
         }
         
         return result;
      }
   }

}
