package CalvoRio;

import java.io.InputStream;

/**
 * Where a resource is read from: a file, a named resource of a file, or a stream opened in a
 * directory. Unset parts stay null.
 */
public class ResourceReader
{
    protected String fileName;
    protected String resourceName;
    protected String dir;
    protected InputStream resourceStream;

    public ResourceReader()
    {
    }

    public ResourceReader(String fileName)
    {
        this.fileName = fileName;
    }

    public ResourceReader(String fileName, String resourceName)
    {
        this.fileName = fileName;
        this.resourceName = resourceName;
    }

    public ResourceReader(String dir, InputStream resourceStream)
    {
        this.dir = dir;
        this.resourceStream = resourceStream;
    }
}
