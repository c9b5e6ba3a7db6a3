package harness;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Dns;
import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;

/**
 * The device's network for code run on the JVM. On a device HttpURLConnection is OkHttp's: a
 * request body without setDoOutput, PATCH and DELETE with a body all work, where the JDK's
 * connection refuses them. This installs OkHttp's URL factory as the JVM's
 * URLStreamHandlerFactory (once per JVM: the JDK allows only one), with the device's DNS and
 * routes replaced for the "*.example" hosts: they resolve to this machine's loopback address,
 * HTTPS to them reaches the given local port, and the certificate served there is trusted as a
 * device would trust a certificate of its system store. Other hosts resolve and are trusted as
 * usual.
 */
public final class DeviceNetwork {

	/** The domain the app's hosts use outside the operator's own network. */
	public static final String DOMAIN = ".example";

	private static boolean installed;

	private DeviceNetwork() {
	}

	/** Routes the "*.example" hosts' HTTPS to the local port that serves this certificate. */
	public static synchronized void install(int httpsPort, X509Certificate certificate) throws Exception {
		if (installed) {
			throw new IllegalStateException("the JVM's network is already installed");
		}
		X509TrustManager trust = trust(certificate);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, new TrustManager[] {trust}, null);
		OkHttpClient client = new OkHttpClient.Builder()
				.dns(DeviceNetwork::lookup)
				.socketFactory(new RoutingSocketFactory(httpsPort))
				.sslSocketFactory(tls.getSocketFactory(), trust)
				.build();
		URL.setURLStreamHandlerFactory(new OkUrlFactory(client));
		installed = true;
	}

	/** The "*.example" hosts are this machine; others are looked up as usual. */
	static List<InetAddress> lookup(String hostname) throws UnknownHostException {
		if (hostname.endsWith(DOMAIN)) {
			return Collections.singletonList(InetAddress.getByAddress(hostname, InetAddress.getLoopbackAddress().getAddress()));
		}
		return Dns.SYSTEM.lookup(hostname);
	}

	/** Trusts the certificate besides the JVM's own trusted certificates. */
	static X509TrustManager trust(X509Certificate certificate) throws Exception {
		KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
		store.load(null, null);
		store.setCertificateEntry("stand-in", certificate);
		X509TrustManager local = trustManager(store);
		X509TrustManager system = trustManager(null);
		return new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				system.checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				try {
					local.checkServerTrusted(chain, authType);
				} catch (CertificateException e) {
					system.checkServerTrusted(chain, authType);
				}
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				List<X509Certificate> all = new ArrayList<>(Arrays.asList(local.getAcceptedIssuers()));
				all.addAll(Arrays.asList(system.getAcceptedIssuers()));
				return all.toArray(new X509Certificate[0]);
			}
		};
	}

	private static X509TrustManager trustManager(KeyStore store) throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		factory.init(store);
		for (TrustManager manager : factory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				return (X509TrustManager) manager;
			}
		}
		throw new IllegalStateException("no X509TrustManager");
	}

	/** Sockets whose connections to an "*.example" host's HTTPS port go to the local port. */
	static final class RoutingSocketFactory extends SocketFactory {

		private final int httpsPort;

		RoutingSocketFactory(int httpsPort) {
			this.httpsPort = httpsPort;
		}

		SocketAddress route(SocketAddress endpoint) {
			if (endpoint instanceof InetSocketAddress) {
				InetSocketAddress address = (InetSocketAddress) endpoint;
				InetAddress ip = address.getAddress();
				if (ip != null && ip.isLoopbackAddress() && ip.getHostName().endsWith(DOMAIN) && address.getPort() == 443) {
					return new InetSocketAddress(ip, httpsPort);
				}
			}
			return endpoint;
		}

		@Override
		public Socket createSocket() {
			return new Socket() {
				@Override
				public void connect(SocketAddress endpoint, int timeout) throws IOException {
					super.connect(route(endpoint), timeout);
				}
			};
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return connected(new InetSocketAddress(host, port));
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
			Socket socket = createSocket();
			socket.bind(new InetSocketAddress(localHost, localPort));
			socket.connect(new InetSocketAddress(host, port));
			return socket;
		}

		@Override
		public Socket createSocket(InetAddress host, int port) throws IOException {
			return connected(new InetSocketAddress(host, port));
		}

		@Override
		public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
			Socket socket = createSocket();
			socket.bind(new InetSocketAddress(localAddress, localPort));
			socket.connect(new InetSocketAddress(address, port));
			return socket;
		}

		private Socket connected(SocketAddress endpoint) throws IOException {
			Socket socket = createSocket();
			socket.connect(endpoint);
			return socket;
		}
	}
}
