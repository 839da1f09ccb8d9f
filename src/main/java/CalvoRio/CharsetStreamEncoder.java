/*
 * Streams text into an OutputSink as bytes in a chosen charset, defaulting to UTF-8 with a
 * 4096-byte output buffer. Each write copies characters chunk by chunk into a fixed 2048-char
 * input buffer, encodes them, and pushes the encoded bytes to the sink after every encoder pass.
 * finish must be called after the last write to flush the encoder's end state. It then resets the
 * buffers so the instance can be reused.
 */
package CalvoRio;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;

public class CharsetStreamEncoder {
    private OutputSink output;
    private CharsetEncoder encoder;
    private ByteBuffer outBuffer;
    private CharBuffer inBuffer;
    private CharBuffer emptyBuffer;

    public CharsetStreamEncoder(String charsetName, OutputSink output) {
        this(4096, charsetName, output);
    }

    public CharsetStreamEncoder(int initialCapacity, OutputSink output) {
        this(initialCapacity, "utf-8", output);
    }

    public CharsetStreamEncoder(int initialCapacity, String charsetName, OutputSink output) {
        this(initialCapacity, Charset.forName(charsetName), output);
    }

    public CharsetStreamEncoder(int initialCapacity, Charset charset, OutputSink output) {
        outBuffer = ByteBuffer.allocate(initialCapacity);
        encoder = charset.newEncoder();
        // Malformed and unmappable input is replaced rather than reported, so encode does not
        // signal errors for bad characters.
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        encoder.reset();

        inBuffer = CharBuffer.allocate(2048);
        emptyBuffer = CharBuffer.allocate(0);
        this.output = output;
    }

    public void write(String str) throws Exception {
        int len = 0;

        // Each chunk is capped by the space left in inBuffer. compact keeps any characters the
        // encoder did not consume, such as half of a split surrogate pair, at the front for the
        // next chunk. Example: 5000 chars with nothing held back go in as 2048, 2048 and 904.
        for (int i = 0; i < str.length(); i += len) {
            len = Math.min(str.length() - i, inBuffer.remaining());

            inBuffer.put(str, i, i + len);
            inBuffer.flip();

            encodeLoop(inBuffer, false);
            inBuffer.compact();
        }
    }

    public void write(char[] chars, int offset, int length) throws Exception {
        int len = 0;

        for (int i = 0; i < length; i += len) {
            len = Math.min(length - i, inBuffer.remaining());

            // This put overload takes a length, while the String and StringBuilder forms take an
            // end index, hence i + len there.
            inBuffer.put(chars, offset + i, len);
            inBuffer.flip();

            encodeLoop(inBuffer, false);
            inBuffer.compact();
        }
    }

    public void write(StringBuilder str) throws Exception {
        int len = 0;

        for (int i = 0; i < str.length(); i += len) {
            len = Math.min(str.length() - i, inBuffer.remaining());

            inBuffer.append(str, i, i + len);
            inBuffer.flip();

            encodeLoop(inBuffer, false);
            inBuffer.compact();
        }
    }

    public void finish() throws Exception {
        // All done
        outBuffer.clear();
        // Held characters encoded with endOfInput true tell the encoder that input is over;
        // encoder.flush then emits any trailing bytes.
        inBuffer.flip();
        encodeLoop(inBuffer, true);

        CoderResult r = encoder.flush(outBuffer);
        if (r.isError()) {
            r.throwException();
        }

        flushOutput();
        reset();
    }

    public void reset() {
        encoder.reset();
        inBuffer.clear();
        outBuffer.clear();
    }

    public void finishAndReset() throws Exception {
        finish();
        encoder.reset();
    }

    private void encodeLoop(CharBuffer in, boolean endOfInput) throws Exception {
        CoderResult r;

        // Each pass clears outBuffer and encodes until the buffer is full or input runs out, then
        // sends the bytes. An overflow result repeats the pass, so output of any size fits through
        // a small buffer.
        do {
            outBuffer.clear();

            r = encoder.encode(in, outBuffer, endOfInput);
            if (r.isError()) {
                r.throwException();
            }

            flushOutput();

        } while (!r.isUnderflow());
    }

    private void flushOutput() throws Exception {
        outBuffer.flip();

        if (output != null && outBuffer.remaining() > 0) {
            // outBuffer is cleared before each encode, so its data starts at the array's base
            // offset. With a null sink the bytes are dropped.
            output.write(outBuffer.array(), outBuffer.arrayOffset(), outBuffer.remaining());
        }

        outBuffer.clear();
    }
}
