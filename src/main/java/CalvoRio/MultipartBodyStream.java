/*
 * Serializes a multipart message byte by byte with a small state machine. It writes "--" plus the
 * boundary, then CRLF, then the current part's bytes, then CRLF, and moves on to the next part.
 * When no part is left, it writes "--" and CRLF in place of CRLF and part. For a body part plus
 * one extra part, the output is --B CRLF body CRLF --B CRLF part0 CRLF --B-- CRLF.
 */
package CalvoRio;

import java.io.IOException;
import java.io.InputStream;

class MultipartBodyStream extends InputStream {
    private MessagePart currentPart = null;
    private int partIndex = -1;
    private int state = 0;
    private MultipartMessage message = null;
    private String boundary = null;
    private int position = 0;

    public MultipartBodyStream(MultipartMessage newMessage) {
        message = newMessage;

        // The message's body part is streamed first; partIndex -1 makes state 5 move to
        // getParts().get(0) next.
        currentPart = message.getBodyPart();
        partIndex = -1;
        position = 0;
        boundary = "--" + message.getBoundary();
    }

    @Override
    public int read() throws IOException {
        int body = -1;

        switch (state) {
            case 0:
                if (position >= 0 && position < boundary.length()) {
                    body = boundary.charAt(position);
                    position++;
                    break;
                }

                // The boundary is done, so the state moves on and the first CR or '-' is returned
                // in this same call.
                position = 0;
                state++;
                body = read();
                break;
            case 1:
                if (currentPart != null) {
                    body = 13;
                    state++;
                    break;
                }

                body = 45;
                state++;
                break;
            case 2:
                if (currentPart != null) {
                    body = 10;
                    state++;
                    break;
                }

                body = 45;
                // A null part means the closing "--" has been written; states 6 and 7 add the
                // final CRLF.
                state = 6;
                break;
            case 3:
                body = currentPart.readByte();

                if (body < 0) {

                    // The part has no more bytes, so the recursion returns the CR from state 4 in
                    // place of the negative value.
                    state = 4;
                    body = read();
                }

                break;
            case 4:
                body = 13;
                state++;
                break;
            case 5:
                body = 10;
                state = 0;

                partIndex++;

                if (partIndex >= 0 && partIndex < message.getParts().size()) {
                    currentPart = message.getParts().get(partIndex);
                    break;
                }

                currentPart = null;
                break;
            case 6:
                body = 13;
                state++;
                break;
            case 7:
                body = 10;
                // State 8 matches no case, so every later call returns -1 (end of stream).
                state = 8;
                break;
        }

        return body;
    }
}
