/*
 * Wraps a HashEngine behind unchecked methods: each call is forwarded to the engine, and a
 * ProtocolException it raises is rethrown as a WrappedException. Algorithms are chosen either by
 * the integer constants below or by their names, matched without regard to case. The helper also
 * registers itself with the engine as its callback, so engine progress and status events come back
 * through onProgress and onStatus and are passed to the optional listener. Key and IV can be given
 * as arrays, as ranges of arrays or as text.
 */
package CalvoRio;

import java.io.InputStream;

public class DigestHelper implements EngineCallback {
    /**
     * Algorithm identifiers numbered 0 to 22 with no gaps; getAlgorithmName and setAlgorithmName
     * map each one to and from a name spelled like its constant.
     */
    public static final int SHA1 = 0;
    public static final int SHA224 = 1;
    public static final int SHA256 = 2;
    public static final int SHA384 = 3;
    public static final int SHA512 = 4;
    public static final int MD2 = 5;
    public static final int MD4 = 6;
    public static final int MD5 = 7;
    public static final int RIPEMD160 = 8;
    public static final int MD5SHA1 = 9;
    public static final int HMACMD5 = 10;
    public static final int HMACSHA1 = 11;
    public static final int HMACSHA224 = 12;
    public static final int HMACSHA256 = 13;
    public static final int HMACSHA384 = 14;
    public static final int HMACSHA512 = 15;
    public static final int HMACRIPEMD160 = 16;
    public static final int SHA3_224 = 17;
    public static final int SHA3_256 = 18;
    public static final int SHA3_384 = 19;
    public static final int SHA3_512 = 20;
    public static final int SHA512_224 = 21;
    public static final int SHA512_256 = 22;
    /**
     * Created in the constructor and used by every other method; only close checks it for null.
     */
    private HashEngine engine = null;
    /**
     * May be null, in which case engine events are dropped.
     */
    private DigestEventSink listener = null;

    public DigestHelper() {
        this(null);
    }

    public DigestHelper(DigestEventSink eventListener) {
        this(eventListener, null);
    }

    /**
     * When eventSource is null, the helper itself is named as the event source. The engine is set
     * to its defaults: SHA256, finalized, not strict, and an empty secret, key and IV.
     */
    public DigestHelper(DigestEventSink eventListener, Object eventSource) {
        this.listener = eventListener;
        try {
            this.engine = new HashEngine(this, eventSource == null ? this : eventSource);
            // The initializing flag brackets the setup calls. It is cleared afterwards even when a
            // setter throws, because the empty catch lets execution reach the line below.
            this.engine.initializing = true;
            this.engine.setStrict(false);
            this.engine.setAlgorithm(SHA256);
            this.engine.setFinalized(true);
            this.engine.setSecret("");
            this.engine.setKey(new byte[0]);
            this.engine.setIv(new byte[0]);
        } catch (ProtocolException e) {
        }
        this.engine.initializing = false;
    }

    public void setListener(DigestEventSink eventListener) {
        this.listener = eventListener;
    }

    public int getAlgorithm() {
        return this.engine.getAlgorithm();
    }

    /**
     * Maps the engine's current algorithm number back to its name. A number outside 0 to 22 raises
     * a ProtocolException that leaves as a WrappedException; for example, 23 gives "The Enum value
     * '23' is invalid."
     */
    public String getAlgorithmName() {
        try {
            int value = getAlgorithm();
            switch (value) {
                case SHA1:
                    return "SHA1";
                case SHA224:
                    return "SHA224";
                case SHA256:
                    return "SHA256";
                case SHA384:
                    return "SHA384";
                case SHA512:
                    return "SHA512";
                case MD2:
                    return "MD2";
                case MD4:
                    return "MD4";
                case MD5:
                    return "MD5";
                case RIPEMD160:
                    return "RIPEMD160";
                case MD5SHA1:
                    return "MD5SHA1";
                case HMACMD5:
                    return "HMACMD5";
                case HMACSHA1:
                    return "HMACSHA1";
                case HMACSHA224:
                    return "HMACSHA224";
                case HMACSHA256:
                    return "HMACSHA256";
                case HMACSHA384:
                    return "HMACSHA384";
                case HMACSHA512:
                    return "HMACSHA512";
                case HMACRIPEMD160:
                    return "HMACRIPEMD160";
                case SHA3_224:
                    return "SHA3_224";
                case SHA3_256:
                    return "SHA3_256";
                case SHA3_384:
                    return "SHA3_384";
                case SHA3_512:
                    return "SHA3_512";
                case SHA512_224:
                    return "SHA512_224";
                case SHA512_256:
                    return "SHA512_256";
                default:
                    throw new ProtocolException("The Enum value '" + value + "' is invalid.");
            }
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Any range check is left to the engine; a rejected value surfaces as a WrappedException.
     */
    public void setAlgorithm(int value) {
        try {
            this.engine.setAlgorithm(value);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Names are compared case-insensitively, so "sha3_256" selects SHA3_256 (18). A null or
     * unknown name fails before the engine is touched.
     */
    public void setAlgorithmName(String value) {
        try {
            if (value == null) {
                throw new ProtocolException("The Enum string value can't be null.");
            }
            if (value.equalsIgnoreCase("SHA1")) {
                // These calls go through setAlgorithm, which already wraps engine errors, so the
                // outer catch only ever sees the null and unknown-name exceptions.
                setAlgorithm(SHA1);
            } else if (value.equalsIgnoreCase("SHA224")) {
                setAlgorithm(SHA224);
            } else if (value.equalsIgnoreCase("SHA256")) {
                setAlgorithm(SHA256);
            } else if (value.equalsIgnoreCase("SHA384")) {
                setAlgorithm(SHA384);
            } else if (value.equalsIgnoreCase("SHA512")) {
                setAlgorithm(SHA512);
            } else if (value.equalsIgnoreCase("MD2")) {
                setAlgorithm(MD2);
            } else if (value.equalsIgnoreCase("MD4")) {
                setAlgorithm(MD4);
            } else if (value.equalsIgnoreCase("MD5")) {
                setAlgorithm(MD5);
            } else if (value.equalsIgnoreCase("RIPEMD160")) {
                setAlgorithm(RIPEMD160);
            } else if (value.equalsIgnoreCase("MD5SHA1")) {
                setAlgorithm(MD5SHA1);
            } else if (value.equalsIgnoreCase("HMACMD5")) {
                setAlgorithm(HMACMD5);
            } else if (value.equalsIgnoreCase("HMACSHA1")) {
                setAlgorithm(HMACSHA1);
            } else if (value.equalsIgnoreCase("HMACSHA224")) {
                setAlgorithm(HMACSHA224);
            } else if (value.equalsIgnoreCase("HMACSHA256")) {
                setAlgorithm(HMACSHA256);
            } else if (value.equalsIgnoreCase("HMACSHA384")) {
                setAlgorithm(HMACSHA384);
            } else if (value.equalsIgnoreCase("HMACSHA512")) {
                setAlgorithm(HMACSHA512);
            } else if (value.equalsIgnoreCase("HMACRIPEMD160")) {
                setAlgorithm(HMACRIPEMD160);
            } else if (value.equalsIgnoreCase("SHA3_224")) {
                setAlgorithm(SHA3_224);
            } else if (value.equalsIgnoreCase("SHA3_256")) {
                setAlgorithm(SHA3_256);
            } else if (value.equalsIgnoreCase("SHA3_384")) {
                setAlgorithm(SHA3_384);
            } else if (value.equalsIgnoreCase("SHA3_512")) {
                setAlgorithm(SHA3_512);
            } else if (value.equalsIgnoreCase("SHA512_224")) {
                setAlgorithm(SHA512_224);
            } else if (value.equalsIgnoreCase("SHA512_256")) {
                setAlgorithm(SHA512_256);
            } else {
                throw new ProtocolException("The Enum string value '" + value + "' is invalid.");
            }
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public boolean isFinalized() {
        return this.engine.isFinalized();
    }

    public void setFinalized(boolean value) {
        try {
            this.engine.setFinalized(value);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public byte[] getDigest() {
        return this.engine.getDigest();
    }

    public String getDescription() {
        return this.engine.getDescription();
    }

    public void setSecret(String value) {
        try {
            this.engine.setSecret(value);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public byte[] getKey() {
        return this.engine.getKey();
    }

    /**
     * The array is cloned before it reaches the engine, so later changes to the caller's array do
     * not alter the key; null is passed through as null.
     */
    public void setKey(byte[] value) {
        try {
            this.engine.setKey(value != null ? value.clone() : null);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Only len bytes starting at start are copied, by ByteUtils.copyRange, into a new key array.
     */
    public void setKeyRange(byte[] value, int start, int len) {
        try {
            this.engine.setKey(ByteUtils.copyRange(value, start, len));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * The text is turned into bytes with the engine's own encoding, so the same string can give
     * different keys if that encoding changes.
     */
    public void setKeyText(String value) {
        try {
            this.engine.setKey(ByteUtils.toBytes(value, this.engine.getEncoding()));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public byte[] getIv() {
        return this.engine.getIv();
    }

    /**
     * Cloned like the key, with null passed through as null.
     */
    public void setIv(byte[] value) {
        try {
            this.engine.setIv(value != null ? value.clone() : null);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public void setIvRange(byte[] value, int start, int len) {
        try {
            this.engine.setIv(ByteUtils.copyRange(value, start, len));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Converted with the engine's encoding, as setKeyText does.
     */
    public void setIvText(String value) {
        try {
            this.engine.setIv(ByteUtils.toBytes(value, this.engine.getEncoding()));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public void reset() {
        try {
            this.engine.reset();
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public String digestString(String text) {
        try {
            return this.engine.digestString(text);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * The input and isFinal are passed straight to the engine, which decides how partial input is
     * handled.
     */
    public byte[] computeDigest(byte[] inText, boolean isFinal) {
        try {
            return this.engine.computeDigest(inText, isFinal);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public void finish() {
        try {
            this.engine.finish();
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    public void updateFromStream(InputStream value) {
        try {
            this.engine.updateFromStream(value);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Unlike the other methods, this one guards against a null engine.
     */
    public void close() {
        try {
            if (this.engine != null) {
                this.engine.close();
            }
        } catch (ProtocolException e) {
            throw new WrappedException(e);
        }
    }

    /**
     * Called by the engine, because the constructor registered this helper as its callback.
     * Without a listener the event is ignored.
     */
    @Override
    public void onProgress(int percent, String message) {
        if (this.listener != null) {
            this.listener.notifyProgress(percent, message);
        }
    }

    /**
     * Forwarded like onProgress, under the same rule for a null listener.
     */
    @Override
    public void onStatus(long seq, int messageID) {
        if (this.listener != null) {
            this.listener.notifyStatus(seq, messageID);
        }
    }
}
