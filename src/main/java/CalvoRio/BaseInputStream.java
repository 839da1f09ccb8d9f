package CalvoRio;

import java.io.InputStream;

/**
 * Common base of the library's own input streams; subclasses supply read() and may override the
 * block read, skip and available of java.io.InputStream.
 */
public abstract class BaseInputStream extends InputStream {
}
