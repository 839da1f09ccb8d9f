/*
 * Copies an HTTP request's content type, headers and body into memory so they can be read later.
 * load clears old state, reads the headers through ServletAccessor, then drains the input stream
 * into a byte array. setBody and setHeaders instead fill the object by hand, and first discard any
 * loaded request. loaded is true after load, or after manual filling once there is both a
 * non-empty body and at least one header.
 */
package CalvoRio;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class HttpRequestData {
    private Object data;
    private HeaderCollection headers;
    private byte[] body;
    private String contentType;
    private boolean loaded;
    /**
     * When true, getInputStream wraps the request stream in RequestInputStream.
     */
    private boolean useStream;

    public HttpRequestData() {
        this.data = null;
        this.headers = new HeaderCollection();
        this.body = null;
        this.contentType = "";
        this.loaded = false;
        this.useStream = false;
    }

    /**
     * The order matters: reset clears the previous request, and data and useStream must be set
     * before readBody opens the stream. loaded becomes true only if the headers and the body were
     * both read without an exception.
     */
    public void load(final Object data, final boolean allowUseOfInputStream) throws ConfigException {
        this.reset();
        this.useStream = allowUseOfInputStream;
        this.data = data;
        this.contentType = ServletAccessor.getContentType(this.data);
        this.loadHeaders();
        this.readBody();
        this.loaded = true;
    }

    private void reset() {
        this.data = null;
        this.body = null;
        this.headers.clear();
        this.loaded = false;
        this.contentType = "";
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public InputStream getInputStream() throws ConfigException {
        try {
            return this.useStream ? new RequestInputStream(ServletAccessor.getRequestStream(this.data)) : ServletAccessor.getRequestStream(this.data);
        } catch (IOException iox) {
            throw new ConfigException(4001, "Cannot obtain HTTP request input stream;");
        }
    }

    private void loadHeaders() {
        this.headers.clear();
        // A header name can carry several values, and each value is added as its own entry under
        // that name.
        for (final Enumeration e0 = ServletAccessor.getHeaderNames2(this.data); e0.hasMoreElements(); ) {
            final String name = (String) e0.nextElement();
            for (Enumeration e2 = ServletAccessor.getHeaders2(this.data, name); e2.hasMoreElements(); ) {
                final String value = (String) e2.nextElement();
                this.headers.add(name, value);
            }
        }
    }

    /**
     * Reads in 4096-byte chunks until read returns 0 or -1, so the whole stream is held in memory.
     * An IOException becomes a ConfigException.
     */
    private void readBody() throws ConfigException {
        try {
            final ByteQueue buffer = new ByteQueue();
            final InputStream istream = this.getInputStream();
            final byte[] recvBuff = new byte[4096];
            for (int len = 0; (len = istream.read(recvBuff, 0, recvBuff.length)) > 0; ) {
                buffer.write(recvBuff, 0, len);
            }
            this.body = buffer.toByteArray();
        } catch (IOException iox) {
            throw new ConfigException(305, "Cannot read data from HTTP request.");
        }
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * When no body is held, reads it from the stored request on demand. With neither a request nor
     * a body, returns ByteConstants.EMPTY_BYTES instead of null.
     */
    public byte[] getBody() throws ConfigException {
        if (this.body == null) {
            if (this.data == null) {
                return ByteConstants.EMPTY_BYTES;
            }
            this.readBody();
        }
        return this.body;
    }

    public byte[] getBodyIfLoaded() {
        return this.body;
    }

    public HeaderCollection getHeaders() {
        return this.headers;
    }

    /**
     * Any loaded request is discarded first. A null or empty array is stored as null, so getBody
     * then returns the empty constant.
     */
    public void setBody(final byte[] data) {
        if (this.data != null) {
            this.reset();
        }
        this.body = ((data == null || data.length == 0) ? null : data);
        this.loaded = (this.body != null && this.body.length > 0 && this.headers.getNames().size() > 0);
    }

    /**
     * Headers are cleared even when the list is null, and every element must be a HeaderEntry.
     */
    public void setHeaders(final Vector headerList) {
        if (this.data != null) {
            this.reset();
        }
        this.headers.clear();
        if (headerList != null) {
            for (int i = 0; i < headerList.size(); ++i) {
                final HeaderEntry e = (HeaderEntry) headerList.get(i);
                this.headers.add(e.getName(), e.getValue());
            }
        }
        this.loaded = (this.body != null && this.body.length > 0 && this.headers.getNames().size() > 0);
    }

    public Vector getHeaderList() {
        final Vector result = new Vector();
        final Vector hnames = this.headers.getNames();
        for (int i = 0; i < hnames.size(); ++i) {
            final String hname = (String) hnames.get(i);
            result.add(new HeaderEntry(hname, this.headers.get(hname)));
        }
        return result;
    }
}
