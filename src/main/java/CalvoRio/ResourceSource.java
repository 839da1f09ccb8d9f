/*
 * A resource reader with no behaviour of its own; each constructor passes its arguments unchanged
 * to ResourceReader.
 */
package CalvoRio;

import java.io.InputStream;

public class ResourceSource extends ResourceReader
{
    public ResourceSource()
    {
    }

    public ResourceSource(String fileName)
    {
        super(fileName);
    }

    public ResourceSource(String fileName, String resourceName)
    {
        super(fileName, resourceName);
    }

    public ResourceSource(String dir, InputStream resourceStream)
    {
        super(dir, resourceStream);
    }
}
