package CalvoRio;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

/**
 * Raw deflate (no zlib header) into a ByteSink. flush ends the block written so far with a sync
 * flush, so the sink then holds everything written, ending in the empty block 00 00 FF FF.
 */
class CompressingStream extends DeflaterOutputStream {
    CompressingStream(final ByteSink sink) {
        super(new OutputStream() {
            @Override
            public void write(int b) {
                sink.write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                sink.write(b, off, len);
            }
        }, new Deflater(Deflater.DEFAULT_COMPRESSION, true), true);
    }

    @Override
    public void close() throws IOException {
        try {
            super.close();
        } finally {
            def.end();
        }
    }
}
