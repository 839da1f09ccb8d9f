/*
 * Decrypts a password-protected AES stream and checks its HMAC-SHA1 tag while the caller reads it.
 * The constructor consumes the header, which is a salt whose size is set by the strength and then
 * a two-byte password verifier. It derives the keys, rejects a wrong password, and sets up the
 * cipher and the MAC. After that, each read goes through fillBuffer. fillBuffer pulls ciphertext
 * into one shared buffer, adds it to the MAC, and decrypts it in place. On the last chunk it also
 * reads and checks the ten-byte footer. totalLength counts header, payload and footer, and
 * bytesRead tracks progress against it from the first header byte.
 */
package CalvoRio;

import java.io.IOException;
import java.io.InputStream;

public class AesDecryptingInputStream extends InputStream {

    byte[] salt = null;
    /**
     * Filled from the two header bytes that follow the salt, then compared with the verifier
     * derived from the password.
     */
    byte[] passwordVerify = new byte[2];
    byte[] aesKey = null;
    byte[] hmacKey = null;

    InputStream source;
    AesCipher cipher = null;
    /**
     * Supplies the salt length and is passed to the key deriver, so the strength value picks the
     * header layout.
     */
    AesStrength ivCounter = null;
    /**
     * Holds both ciphertext and decrypted plaintext. bufferPos is the next byte to hand out and
     * bufferEnd is the end of the data read so far.
     */
    byte[] buffer = new byte[16000];
    int bufferPos = 0;
    int bufferEnd = 0;
    /**
     * Set once the final payload chunk and footer have been read; after that fillBuffer only
     * serves what is left in the buffer.
     */
    boolean finished = false;
    long totalLength = 0;
    long bytesRead = 0;
    /**
     * The ten authentication bytes that follow the payload. They are filled only on the last read.
     */
    byte[] footer = null;
    HashAlgorithm mac = null;

    /**
     * Throws ConfigException when the password verifier does not match. If the source runs out
     * inside the header, readFully throws IOException instead.
     */
    public AesDecryptingInputStream(InputStream source, byte[] password, int strength, long totalLength, AesKeyDeriver aesCryptoService) throws IOException, ConfigException {

        try {
            this.source = source;
            this.footer = new byte[10];

            ivCounter = new AesStrength(strength);

            // Read the salt.
            salt = new byte[ivCounter.getSaltLength()];
            // Uses readFully because a single read may return fewer bytes than asked for, which
            // would leave the salt partly filled.
            readFully(salt, ivCounter.getSaltLength());
            
            // Read the password verification.
            readFully(passwordVerify, 2);

            // Derive the keys from the password and salt.
            aesCryptoService.deriveKeys(password, salt, ivCounter);
            aesKey = aesCryptoService.getAesKey();
            hmacKey = aesCryptoService.getHmacKey();

            // Validate the password.
            if (!StringUtil.bytesEqual(aesCryptoService.getPasswordVerifier(), passwordVerify)) {
                // The check runs before any payload is read, so a wrong password fails at
                // construction rather than at the MAC check at the end.
                throw new ConfigException(105, "The password is missing or incorrect.");
            }

            // create the crypto obj
            cipher = new AesCipher(aesKey);

            // Create an HMACSHA1 object for authentication.
            mac = CryptoFactory.createMac("hmacsha1");
            CryptoFactory.setKey(mac, hmacKey);
            mac.initialize();
        } catch (CryptoException e) {
            // Any crypto setup failure is reported as a configuration error, and the cause is not
            // kept.
            throw new ConfigException(199, "Error creating keys.");
        }

        // Set the length.
        this.totalLength = totalLength;

        // Starts the count after the header so that bytesRead + 10 == totalLength marks the end of
        // the payload.
        this.bytesRead = salt.length + 2;
    }

    private int roundUp(int numToRound, int multiple) {
        // Counts the whole blocks needed, rounding up, and scales back to bytes. For example,
        // roundUp(37, 16) computes (37 + 15) / 16 = 3 and returns 48.
        int remainder = (numToRound + multiple - 1) / multiple;
        return remainder * multiple;
    }

    /**
     * Loops until exactly length bytes are in target, and throws on end of stream.
     */
    private void readFully(byte[] target, int length) throws IOException {
        int off = 0;
        while (off < length) {
            int n = source.read(target, off, length - off);
            if (n == -1) {
                throw new IOException("Unexpected end of AES data: could not read header.");
            }
            off += n;
        }
    }

    /**
     * Returns how many bytes from bufferPos the caller may take: at most length, fewer near the
     * end, and -1 once finished with nothing left. shiftSize marks where the new ciphertext
     * starts, so only that slice is hashed and decrypted.
     */
    private int fillBuffer(int length) throws IOException {
        // The buffer is rewound only when every byte in it has been consumed. Unread bytes are
        // never moved.
        if (this.bufferPos == buffer.length) {
            bufferPos = 0;
            bufferEnd = 0;
        }
        int shiftSize = bufferEnd;

        // See if there's enough data in the buffer.
        int bufferData = bufferEnd - bufferPos;
        if (bufferData >= length) {
            return length;
        }
        // If the stream is done, return whatever's left.
        if (finished) {
            if (bufferData > 0) {
                return bufferData;
            } else {
                return -1;
            }
        }

        // Copy up to the length from the stream.
        int reqBytes = 0;
        boolean lastRead = false;
        if (bufferEnd < buffer.length) {
            // Normally fetches 1024 bytes. A larger request is rounded up to whole cipher blocks
            // so that each decrypted slice ends on a block boundary.
            reqBytes = 1024;
            if (length > reqBytes + bufferData) {
                reqBytes = roundUp(length - bufferData, cipher.getBlockSize());
            }
            if (reqBytes > buffer.length - bufferEnd) {
                reqBytes = buffer.length - bufferEnd;
            }
            // Stops the request at the end of the payload so the footer is never read as data. For
            // example, with totalLength 1000, bytesRead 500, bufferData 0 and a 1024-byte request,
            // the check 500 + 0 + 10 + 1024 >= 1000 holds, so the request becomes 490 and this
            // becomes the last read.
            if (bytesRead + bufferData + 10 + reqBytes >= totalLength) {
                reqBytes = (int) (totalLength - bufferData - 10 - bytesRead);
                lastRead = true;
            }
        }

        while (reqBytes > 0) {
            // This local shadows the field of the same name; it only counts bytes returned by this
            // one read.
            int bytesRead = source.read(buffer, bufferEnd, reqBytes);
            if (bytesRead == -1) {
                throw new IOException("Unexpected EOF; AES footer not found.");
            }
            reqBytes -= bytesRead;
            bufferEnd += bytesRead;
        }

        // Count the bytes in the buffer.
        bufferData = bufferEnd - shiftSize;

        // If this is the last block, get the authentication code from the
        // stream.
        if (lastRead) {
            finished = true;

            // Round up to the nearest multiple of the blocksize.
            bufferData = roundUp(bufferData, cipher.getBlockSize());

            // Read the auth code.
            for (int i = 0; i < 10; i++) {
                int ch = source.read();
                if (ch == -1) {
                    throw new IOException("Unexpected end of AES data: could not read footer.");
                }
                footer[i] = (byte) ch;
            }
        }

        // Hash the data.
        try {
            // The MAC runs over the ciphertext before the decrypt step below overwrites it in
            // place, so swapping these steps would make every stream fail authentication.
            mac.transformBlock(buffer, shiftSize, bufferEnd - shiftSize, buffer, shiftSize);
            // If it's the last block, verify the hash.
            if (lastRead) {
                mac.transformFinalBlock(ByteConstants.EMPTY_BYTES, 0, 0);
                byte[] calcMac = CryptoFactory.getHash(mac);
                // Compares only the first ten bytes of the computed HMAC against the footer.
                for (int i = 0; i < footer.length; i++) {
                    if (footer[i] != calcMac[i]) {
                        throw new IOException("Authentication code mismatch in AES block.");
                    }
                }
            }
        } catch (Exception e) {
            // Any failure here, including a MAC mismatch, reaches the caller as IOException
            // carrying the original message.
            throw new IOException(ConfigException.messageOf(e));
        }

        // Transform the bytes.
        cipher.transform(buffer, shiftSize, bufferData);

        // Recomputed from bufferPos because bufferData was reused above for the newly read byte
        // count.
        bufferData = bufferEnd - bufferPos;
        if (bufferData >= length)
            return length;

        return bufferData;
    }

    @Override
    public int read() throws IOException {
        if (fillBuffer(1) == -1) {
            return -1;
        }
        // Returns end of stream once every payload byte has been handed out, even though
        // fillBuffer succeeded.
        if (bytesRead + 10 == totalLength)
            return -1;

        bytesRead++;
        return buffer[bufferPos++] & 0xff;
    }

    @Override
    public int read(byte[] arg, int offset, int length) throws IOException {
        // Returns 0 for a zero-length request without touching the buffer.
        if (length == 0)
            return 0;

        // Grab the number of bytes.
        int fillPos = fillBuffer(length);
        if (fillPos == -1) {
            return -1;
        }

        // Copy the bytes.
        System.arraycopy(buffer, bufferPos, arg, offset, fillPos);
        // Advances both the buffer position and the overall count, which fillBuffer uses to find
        // the end of the payload.
        bufferPos += fillPos;
        bytesRead += fillPos;

        return fillPos;
    }
}
