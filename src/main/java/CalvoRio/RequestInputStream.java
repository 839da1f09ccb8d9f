package CalvoRio;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The body stream of an HTTP request, handed on as it is read from the container's stream.
 */
public class RequestInputStream extends FilterInputStream {
   public RequestInputStream(InputStream in) {
      super(in);
   }
}
