/*
 * Sends and receives length-prefixed packets over a datagram socket. Outgoing data gets a two-byte
 * length prefix and goes to the remote host and port currently in the transport settings, with a
 * reconnect when they have changed. Incoming bytes are buffered per source host and port until
 * whole packets are present, and each payload is then handed to the settings' handlePacket. Socket
 * events are forwarded to an optional SessionListener.
 */
package CalvoRio;

import java.util.Hashtable;

class StreamSession extends DatagramSocketBase implements SessionHandler {
    private PacketTransport settings = null;
    private SessionListener listener = null;
    /**
     * Maps "host:port" to a ByteBuilder of unprocessed bytes from that source; it is replaced by
     * an empty table on every setActive call.
     */
    private Hashtable buffers = new Hashtable();
    private boolean active = false;

    public StreamSession(Object i_listener, Object context, PacketTransport transportProps) {
        super(null, context);
        this.settings = transportProps;
        // A listener of any other type is ignored, which leaves listener null so events are not
        // forwarded.
        if (i_listener instanceof SessionListener) {
            this.listener = (SessionListener) i_listener;
        }
        // A preference value of 2 switches the socket to IPv6.
        if (this.settings.getIpPreference() == 2) {
            setUseIPv6(true);
        }
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    @Override
    public void setActive(boolean value) {
        // Activating twice throws code 104. Every other call resets the timeout and drops any
        // partly buffered packets.
        if (isActive() && value) {
            throw new ProtocolException(104, "Control is already Active.");
        }
        setTimeout(this.settings.getTimeout());
        this.active = value;
        this.buffers = new Hashtable();
    }

    @Override
    public void write(byte[] buffer) throws ProtocolException {
        if (buffer == null) {
            return;
        }
        if (buffer.length == 0) {
            return;
        }
        int bufferLen = buffer.length;
        String nextHost = this.settings.getRemoteHost();
        int protocol = this.settings.getRemotePort();
        // Each packet is prefixed with its length in two bytes.
        byte[] sendBuffer = ByteUtils.concat(ByteUtils.encodeInt((long) bufferLen, 2), buffer);
        // For example, a 5-byte payload becomes 7 bytes to send: the two-byte encoding of 5
        // followed by the payload.
        int dataLen = bufferLen + 2;
        setSendOffset(0);
        if (isConnected()) {
            // When the target has changed since the last send, the socket is disconnected and
            // reconnected to the new address; otherwise the open connection is reused.
            if (!getRemoteHost().equals(nextHost) || getRemotePort() != protocol) {
                sendEnabled(false);
                setRemoteHost(nextHost);
                setRemotePort(protocol);
                sendEnabled(true);
            }
        } else {
            setLocalHost(this.settings.getLocalHost());
            setLocalPort(this.settings.getLocalPort());
            setRemoteHost(nextHost);
            setRemotePort(protocol);
            sendEnabled(true);
        }
        send(sendBuffer, 0, dataLen);
    }

    private void sendEnabled(boolean enabled) {
        // The connect or disconnect runs under a timeout of 60, and the configured timeout is
        // restored afterwards for normal traffic.
        setTimeout(60);
        setConnected(enabled);
        setTimeout(this.settings.getTimeout());
    }

    private void bufferPacket(byte[] buffer, String sourceHost, int sourcePort) {
        String key = sourceHost + ":" + sourcePort;
        ByteBuilder bld = null;
        if (!this.buffers.containsKey(key)) {
            bld = new ByteBuilder();
            MapUtils.put(this.buffers, key, bld);
        } else {
            bld = (ByteBuilder) MapUtils.get(this.buffers, key);
        }
        bld.append(buffer);
        // The first two buffered bytes hold the packet length; every whole packet is handed on.
        int endIndex;
        // Loops while the buffer holds at least the declared length plus 2 bytes, so packets that
        // arrive together are all delivered. With a declared length of 5, six buffered bytes wait
        // for more, while seven deliver one packet and are removed.
        while (bld.length() >= (endIndex = ByteUtils.decodeInt(bld.getBuffer(), 0, 2)) + 2) {
            this.settings.handlePacket(bld.slice(2, endIndex), sourceHost, sourcePort);
            bld.remove(0, endIndex + 2);
            dispatchEvents(false, false);
        }
    }

    @Override
    public void writeBytes(byte[] buffer, boolean isReconnect) {
        // Incoming bytes are attributed to the socket's current remote host and port.
        bufferPacket(buffer, getRemoteHost(), getRemotePort());
    }

    @Override
    public void onMessage(int messageCode, String messageText) {
        if (this.listener != null) {
            this.listener.fireMessage(messageCode, messageText);
        }
    }

    @Override
    public void onWarning(String messageText) {
        if (this.listener != null) {
            this.listener.fireWarning(getLocalAddress(), getRemotePort(), messageText);
        }
    }

    @Override
    public void onData(byte[] row, String rawData, String rowType, String newLine, boolean[] quoteCols) {
        if (this.listener != null) {
            this.listener.fireData(getRemoteHost(), getRemotePort(), row, rawData, rowType, newLine, quoteCols);
        }
    }

    @Override
    public void flushBuffer() {
        super.flushInternal();
    }

    @Override
    public void reset() {
        super.resetInternal();
    }

    @Override
    public void abort() {
        super.abortInternal();
    }
}
