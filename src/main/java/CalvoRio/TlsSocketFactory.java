package CalvoRio;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory {

	private SSLSocketFactory delegate = null;
	private String[] cipherSuites = null;
	private int tlsVersions = 0;

	/**
	 * 
	 * @param 	cipherSuites	- NULL, "*" or a list of cipher suites supported by the jvm. Multiple names delimited by ";", for example:
	 * 							TLS_RSA_WITH_AES_256_CBC_SHA;TLS_RSA_WITH_AES_128_CBC_SHA
	 * @param versions	- a bitwise combination of TlsVersions.FLAGS values; 0 leaves the enabled protocols unchanged
	 * @param delegate	- SSL socket factory to delegate socket construction to. When null, the default is used.
	 */
	public TlsSocketFactory(String cipherSuites, int versions, SSLSocketFactory delegate) {
		if (delegate==null) {
			this.delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
		} else {
			this.delegate = delegate;
		}
		// Null, empty or "*" leaves cipherSuites null, so sockets keep the delegate's enabled
		// suites.
		if (cipherSuites!=null && cipherSuites.length()>0 && (!cipherSuites.equalsIgnoreCase("*"))) {
			// "A;B" becomes {"A", "B"}; names are not trimmed.
			this.cipherSuites = cipherSuites.split(";");
		}

		this.tlsVersions = versions;
	}

	public TlsSocketFactory() {
		this(null, 0, null /* The delegate defaults to SSLSocketFactory.getDefault() */);
	}

	/**
	 * 
	 * @param strengths	- a bitwise combination of TlsVersions.FLAGS values
	 * @param available	- all the protocols available in the runtime environment
	 * @return the requested protocols that are available; throws when there are none
	 */
	public static String[] selectProtocols(int strengths, String[] available) {		
		// Order follows TlsVersions.FLAGS, not the available array. Requested versions that are
		// not available are dropped.
		Vector<String> result = new Vector<String>();
		
		StringBuilder added = new StringBuilder();
		for (int i=0;i<TlsVersions.FLAGS.length;i++) {
			if ((strengths & TlsVersions.FLAGS[i])!=0) {
				int prev = added.length();
				for (int j=0;j<available.length;j++) {					
					if (TlsVersions.NAMES[i].equals(available[j])) {
						result.addElement(TlsVersions.NAMES[i]);
						added.append(added.length()>0 ? "; "+TlsVersions.NAMES[i] : TlsVersions.NAMES[i]);
						break;
					}
				}
				boolean diff = (prev==added.length());
				if (diff) {
				}
			}
		}
		
		// Throws when none of the requested versions exists, instead of returning an empty array.
		if (added.length()==0) {
			Exception ex = new Exception("The specified TLS versions are not supported in this runtime environment.");
			throw new TlsProtocolException(ex);
		}
		
		return result.toArray(new String[result.size()]);
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	private void applySettings(SSLSocket s) {
		try {
			if (cipherSuites != null && cipherSuites.length > 0) {
				s.setEnabledCipherSuites(cipherSuites);
			}
			// A version value of 0 leaves the socket's enabled protocols unchanged.
			if (tlsVersions != 0) {

				String[] protocols = selectProtocols(tlsVersions, s.getSupportedProtocols());
				if (protocols != null && protocols.length > 0) {
					s.setEnabledProtocols(protocols);
				}
			}
		} catch (RuntimeException e) {
			try {
				s.close();
			} catch (IOException ignored) {
				// the original exception is rethrown below
			}
			throw e;
		}
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		// Every overload applies the same settings before returning. The cast requires the
		// delegate to return an SSLSocket.
		SSLSocket socket = (SSLSocket) delegate.createSocket(s, host, port, autoClose);
		applySettings(socket);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
		SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
		applySettings(socket);
		return socket;
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
		SSLSocket socket = (SSLSocket) delegate.createSocket(host, port, localHost, localPort);
		applySettings(socket);
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		SSLSocket socket = (SSLSocket) delegate.createSocket(host, port);
		applySettings(socket);
		return socket;
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
			throws IOException {
		SSLSocket socket = (SSLSocket) delegate.createSocket(address, port, localAddress, localPort);
		applySettings(socket);
		return socket;
	}
}
