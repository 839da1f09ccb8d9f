/*
 * Holds the negotiated state of one TLS connection, namely version, randoms, secrets, derived key
 * material, certificate chains and a read and a write ConnectionState, and offers helpers that
 * depend on it. isServer, true by default, decides which state receives keys, MAC keys and IVs,
 * and which labels and contexts Finished and CertificateVerify use. prfHashIndex, set by
 * selectPrfHash from the read cipher suite, chooses the hash in hashHandshake and the function in
 * cryptRecord, so it must be set before they run. getDefaultParams generates one shared RSA key
 * pair lazily for all instances.
 */
package CalvoRio;

public class TlsSecurityParameters
{
    public boolean isServer;
    public boolean compressed;
    public int[] cipherSuiteIds;
    public short version;
    public short cipherSuite;
    public byte[] sessionId;
    public byte[] masterSecret;
    public byte[] clientRandom;
    public byte[] serverRandom;
    public Certificate clientCertChain;
    public Certificate serverCertChain;
    /**
     * Set by setSecurityParameters or copyFrom; while hasSecurityParams is true, decryptRecord and
     * encryptRecord use this key pair instead of the server certificate chain.
     */
    private RsaKeyPair securityParams;
    private boolean hasSecurityParams;
    public TlsKey sessionContext;
    public ConnectionState readState;
    public ConnectionState writeState;
    
	public byte[] clientMacKey;
	public byte[] serverMacKey;
	public byte[] clientWriteKey;
	public byte[] serverWriteKey;
	public byte[] clientIv;
	public byte[] serverIv;
	public byte[] clientSeqPad;
    public byte[] preMasterSecret;
    public byte[] verifyData;
    public byte[] clientFinished;
    public byte[] serverFinished;
    public byte[] handshakeHash;
    public int recordSize;
    public byte[] sessionTicket;
    public int sequenceNumber;
    public boolean extendedMasterSecret;
    public int compressionMethod;
    public byte[] ocspResponse;
    public int prfHashIndex;
    
    private static RsaKeyPair DEFAULT_PARAMS;
    private static Object DEFAULT_LOCK;
    private static volatile boolean defaultInitialized;
    
    /**
     * Matches the exact version code 768; isTls11OrLater starts at 769, so the two never both
     * hold.
     */
    public boolean isTls10()
    {
    	return this.version == 768;
    }
    
    public boolean isTls11OrLater()
    {
    	return this.version >= 769;
    }
    
    public boolean isTls12OrLater()
    {
        // 65277 (0xFEFD) is DTLS 1.2
        return this.version >= 771 ||
        	   (this.version & 0xffff) == 65277;
    }
    /**
     * Unlike isTls12OrLater, matches only 771, neither later codes nor 65277.
     */
    public boolean isTls12()
    {
    	return this.version == 771;
    }
    
    public boolean isTls13()
    {
        return isTls13Version(this.version);
    }

    /**
     * Returns the write state's cipher suite when write is true and the read state's otherwise.
     */
    public CipherSuiteInfo getCipherState(boolean write)
    {
    	return write ? writeState.cipherSuite : readState.cipherSuite;
    }
 
    public boolean isWriteCipherActive()
    {
    	return writeState.isActive();
    }
   
    public boolean isReadCipherActive()
    {
    	return readState.isActive();
    }

    public void setSecurityParameters(RsaKeyPair params)
    {
        securityParams = params;
        hasSecurityParams = true;
    }
    
    /**
     * Returns the session context's key size when a session context exists, else 512 when
     * usesExtendedRecordLimit holds, else the key size of the peer's chain (the client's on a
     * server, the server's on a client), with 0 when that lookup throws, e.g. on a null chain.
     */
    public int getFragmentLimit()
    {
    	if (sessionContext != null)
    	{
    		return sessionContext.getKeySize();
    	}
    	
        if (usesExtendedRecordLimit())
        {
        	return 512;
        }
            
    	try 
    	{
    		return this.isServer ? clientCertChain.getKeySize()
	    			             : serverCertChain.getKeySize();
    	}
    	catch (Exception e)
    	{
    		return 0; 
    	}
    }
      
    /**
     * Both arrays go to the write state on a server and to the read state on a client, which is
     * the server-to-client direction in each role; setReadKeys uses the opposite state.
     */
    public void setWriteKeys(byte[] w, byte[] r) throws CryptoException
    {
        if (this.isServer)
	    {
	        writeState.setKeys(w, r);
	    }
        else
        {
	        readState.setKeys(w, r);
        }
    }

    public void setReadKeys(byte[] w, byte[] r) throws CryptoException
    {
        if (this.isServer)
        {
            readState.setKeys(w, r);
        }
        else
        {
            writeState.setKeys(w, r);
        }
    }
    
    /**
     * The first array always reaches the server-to-client direction (write state on a server, read
     * state on a client) and the second the client-to-server direction; setIvs follows the same
     * rule.
     */
    public void setMacKeys(byte[] w, byte[] r) throws CryptoException
    {
        if (this.isServer)
        {
            readState.setMacKey(r);
            writeState.setMacKey(w);
        }
        else
        {
	        readState.setMacKey(w);
	        writeState.setMacKey(r);
        }
    }

    public void setIvs(byte[] w, byte[] r) throws CryptoException
    {
        if (this.isServer)
        {
            readState.setIv(r);
            writeState.setIv(w);
        }
        else
        {
            readState.setIv(w);
            writeState.setIv(r);
        }
    }
    
    public static boolean isTls13Version(int version)
    {
        return version == 772;
    }
    
    /**
     * Must run after the read state's cipher suite is set; the suite gives the index for the
     * current version.
     */
    public void selectPrfHash()
    {
        prfHashIndex = readState.cipherSuite.getPrfHashIndex(version);
    }

    /**
     * Index 0 hashes with MD5SHA1, 1 with SHA256 and 2 with SHA384; any other index throws a
     * ConfigException.
     */
    public byte[] hashHandshake(byte[] hs) throws CryptoException
    {
        byte[] hash = null;
        switch (prfHashIndex)
        {
            case 0:
                hash = CryptoEngine.hash("MD5SHA1", hs);
                break;
            case 1:
                hash = CryptoEngine.hash("SHA256", hs);
                break;
            case 2:
                hash = CryptoEngine.hash("SHA384", hs);
                break;
            default:
                throw new ConfigException(276, "Unsupported TLS version.");
        }
        return hash;
    }
    
    public byte[] buildCertVerify(byte[] message, boolean isClientSender) throws CryptoException
    {
        byte[] handshakeHash = hashHandshake(message);
        ByteQueue buf = new ByteQueue();
        // 64 bytes of padding (0x20), then the context string, a zero separator and the hash
        for (int i = 0; i < 64; ++i)
        {
            buf.appendByte((byte) 32);
        }
        // The context depends on both role and sender: a server uses the client context when
        // isClientSender is true, while a client uses the server context when isClientSender is
        // true.
        if (this.isServer)
        {
        	byte[] context = isClientSender ?
        			          TlsLabels.CLIENT_CERT_VERIFY_CONTEXT :
        			          TlsLabels.SERVER_CERT_VERIFY_CONTEXT;
        	buf.appendBytes(context);
        }
        else
        {
        	byte[] context;
        	if (isClientSender)
        	{
        		context = TlsLabels.SERVER_CERT_VERIFY_CONTEXT;
        	}
        	else
        	{
        		context = TlsLabels.CLIENT_CERT_VERIFY_CONTEXT;
        	}
        	buf.appendBytes(context);
        }
        buf.appendByte((byte)0);
        buf.appendBytes(handshakeHash);
		return buf.toArray();
    }

    /**
     * Returns the own role's label when sending and the peer's label when receiving, e.g. a client
     * receiving gets SERVER_FINISHED_LABEL; with version 768 the SSL3 sender constants are used
     * instead.
     */
    public byte[] getFinishedLabel(boolean send)
    {
		if (send)
		{
		    if (this.isTls10())
		    {
		    	return this.isServer ?
		    			    TlsLabels.SSL3_SERVER_SENDER :
		    			    TlsLabels.SSL3_CLIENT_SENDER;
		    }
		    return this.isServer ?
		    			   TlsLabels.SERVER_FINISHED_LABEL :
		    			   TlsLabels.CLIENT_FINISHED_LABEL;
		}
		if (this.isTls10())
		{
			return this.isServer ?
		    			TlsLabels.SSL3_CLIENT_SENDER :
		    			TlsLabels.SSL3_SERVER_SENDER;
		}
		return this.isServer ?
		    			TlsLabels.CLIENT_FINISHED_LABEL :
		    			TlsLabels.SERVER_FINISHED_LABEL;
    }
    
    /**
     * Copies the session fields by reference, so the byte and int arrays are shared with params;
     * role, read and write states, key material, sequence number and session context are not
     * copied.
     */
    public void copyFrom(TlsSecurityParameters params)
    {
    	this.serverRandom = params.serverRandom;
    	this.cipherSuite = params.cipherSuite;
    	this.compressed = params.compressed;
    	this.cipherSuiteIds = params.cipherSuiteIds;
    	this.masterSecret = params.masterSecret;
    	this.securityParams = params.securityParams;
    	this.hasSecurityParams = params.hasSecurityParams;
    	this.serverCertChain = params.serverCertChain;
    	this.clientCertChain = params.clientCertChain;
    	this.version = params.version;
    	this.clientRandom = params.clientRandom;
    	this.sessionId = params.sessionId;
    	this.prfHashIndex = params.prfHashIndex;
    }
    
    /**
     * Only export cipher suites can give true: it holds when the server chain's key size exceeds
     * 512 or no server chain is known.
     */
    public boolean usesExtendedRecordLimit()
    {
        if (readState.cipherSuite.isExport())
        {
            if (serverCertChain != null)
            {
                return serverCertChain.getKeySize() > 512;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Double-checked locking: the volatile flag is tested again inside the lock, so
     * generateKeyPair(512) runs once even when threads race; DEFAULT_LOCK is created in the static
     * initializer.
     */
    public static RsaKeyPair getDefaultParams() throws CryptoException
    {
        if (!defaultInitialized) 
        {
            synchronized (DEFAULT_LOCK) 
            {
                if (!defaultInitialized)
                {
                    DEFAULT_PARAMS = CryptoEngine.generateKeyPair(512);
                    // The flag is set only after DEFAULT_PARAMS is assigned, so a thread that sees
                    // true through the volatile read also sees the key pair.
                    defaultInitialized = true;
                }
            }
        }
        return DEFAULT_PARAMS;
    }

    
    /**
     * A non-empty IV is joined with the write key by TlsLabels.concat before the record is
     * processed; an empty IV leaves the key as it is.
     */
    public byte[] processRecordWithIv(byte[] bytes, byte[] iv, byte[] writeKey, int type) throws Exception
    {
        byte[] key = writeKey;
        if (iv.length > 0)
        {
            key = TlsLabels.concat(iv, writeKey);
        }
        return cryptRecord(bytes, key, type);
    }

    /**
     * Version 768 uses the SSL3 computation; otherwise index 1 selects SHA-256, 2 SHA-384 and any
     * other value, including 0, MD5/SHA-1, so an unknown index does not throw here as it does in
     * hashHandshake.
     */
    public byte[] cryptRecord(byte[] bytes, byte[] key, int type) throws Exception
    {
        if (isTls10())
        {
            return TlsPrf.computeSsl3(bytes, key, type);
        }
        if (prfHashIndex == 1)
        {
            return TlsPrf.computeSha256(bytes, key, type);
        }
        if (prfHashIndex == 2)
        {
            return TlsPrf.computeSha384(bytes, key, type);
        }
        return TlsPrf.computeMd5Sha1(bytes, key, type);
    }


    public byte[] decryptRecord(byte[] encryptedRecord) throws Exception
    {
        if (hasSecurityParams)
        {
            CryptoEngine engine = new CryptoEngine();
            engine.setKeyPair(securityParams);
            return engine.decrypt(encryptedRecord);
        }
        return CertificateCrypto.decrypt(serverCertChain, encryptedRecord);
    }

    public byte[] encryptRecord(byte[] encryptedRecord) throws Exception
    {
        if (hasSecurityParams)
        {
            CryptoEngine engine = new CryptoEngine();
            engine.setKeyPair(securityParams);
            return engine.encrypt(encryptedRecord);
        }
        return CertificateCrypto.encrypt(serverCertChain, encryptedRecord);
    }

    /**
     * Verification uses the client certificate chain, with securityParameters passed before
     * encryptedSignature in the call.
     */
    public boolean verifySignature(byte[] encryptedSignature, byte[] securityParameters, String algorithmOid, boolean isEd25519) throws Exception
    {
        return CertificateCrypto.verify(clientCertChain, securityParameters, encryptedSignature, algorithmOid, isEd25519, -1, true);
    }

    public byte[] signData(byte[] bytes, String algorithmOid, boolean isEd25519) throws CryptoException
    {
        // Signs with the server certificate chain whatever the role.
        return CertificateCrypto.sign(serverCertChain, bytes, algorithmOid, isEd25519, true, 1);
    }
    
    /**
     * Removes only one leading zero byte: {0, 0, 5} becomes {0, 5}, and an array not starting with
     * zero is returned as it is.
     */
    public static byte[] stripLeadingZero(byte[] bytes)
    {
    	if (bytes[0] == 0x00)
    	{
    		byte[] r = new byte[bytes.length - 1];
    		System.arraycopy(bytes, 1, r, 0, r.length);
    		return r;
    	}
    	return bytes;
    }
    
    /**
     * True only when the negotiated version is 772 and the suite is one of the three listed codes.
     */
    public boolean isTls13CipherSuite(int cipherSuite)
    {
    	return isTls13() &&
    		   (cipherSuite == 2052 ||
    		    cipherSuite == 2053 ||
    		    cipherSuite == 2054);
    }
    
    static
    {
        TlsSecurityParameters.DEFAULT_LOCK = new Object();
        TlsSecurityParameters.defaultInitialized = false;
    }

    
    /**
     * A new instance acts as a server with prfHashIndex 0 and fresh read and write states, so
     * getCipherState and the key setters can use both states immediately.
     */
    public TlsSecurityParameters()
    {
        this.isServer = true;
        this.compressed = false;
        this.cipherSuiteIds = null;
        this.clientCertChain = null;
        this.prfHashIndex = 0;
        this.hasSecurityParams = false;
        this.readState = new ConnectionState();
        this.writeState = new ConnectionState();
    }
}
