package CalvoRio;

import java.io.IOException;

/** A stream could not be encoded or finished; EncodingOutputStream.close passes it on as the IOException it is. */
class StreamEncodingException extends IOException {
    StreamEncodingException(String message, Throwable cause) {
        super(message, cause);
    }
}
