// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * STAND-IN for the mobile operator's HTTPS servers, for tests and local runs; it is not the
 * operator's software and holds none of its data. One in-process server (the JDK's HttpsServer on
 * a loopback port) answers, by the Host header, every call the app makes (the app's code being
 * the final word):
 * <ul>
 * <li>{@code selfcare.example}: the operator's API — login with one-time codes and tokens,
 * the account and every purchase, customer care, extras, settings
 * pages, e-payment and its payment page, push tokens, analytics, ring-back tones and
 * their audio;</li>
 * <li>{@code streams.example}, {@code tv-backend.example}: radio channels, programme grids and
 * the live streams;</li>
 * <li>{@code portal.example}: the web portal's pictures and pages that the data links to.</li>
 * </ul>
 * The state comes from {@code operator-data.json} (accounts of every payment type, catalogue,
 * cards, tones, radio …) and changes as the real server's would: codes expire and are single-use,
 * purchases debit the balance and add the package and its history, transfers move credit between
 * accounts, a scratch card credits once. Errors come with the HTTP status and body "status"
 * that the app maps to its messages.
 * <p>
 * Its certificate (for {@code *.example}) is made with the JDK's keytool when it starts, never
 * stored. The hosts resolve to it only through the test harness (src/test/java/harness), which
 * plays the device's network: that harness starts this server. The methods under "test hooks" are
 * for tests: what an SMS or the clock would tell a person, not part of the API.
 */
public final class OperatorServer {

  /** The hosts this server answers for; all end in ".example". */
  public static final List<String> HOSTS = Collections.unmodifiableList(
      Arrays.asList("selfcare.example", "streams.example", "tv-backend.example", "portal.example"));

  private final Store store = new Store();
  private final OAuth oauth = new OAuth(store);
  private final AccountApi accounts = new AccountApi(store, oauth);
  private final CareApi care = new CareApi(store, oauth);
  private final MiscApi misc = new MiscApi(store, oauth);
  private final ToneApi tones = new ToneApi(store, oauth);
  private final Media media = new Media(store);
  private final HttpsServer server;
  private final ExecutorService executor;
  private final X509Certificate certificate;

  private OperatorServer(KeyStore keyStore, char[] password) throws Exception {
    store.load();
    certificate = (X509Certificate) keyStore.getCertificate("stand-in");
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(keyStore, password);
    SSLContext tls = SSLContext.getInstance("TLS");
    tls.init(keys.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 50);
    server.setHttpsConfigurator(new HttpsConfigurator(tls));
    server.createContext("/", this::handle);
    executor = Executors.newFixedThreadPool(4, r -> {
      Thread t = new Thread(r, "operator-stand-in");
      t.setDaemon(true);
      return t;
    });
    server.setExecutor(executor);
    server.start();
  }

  /** Makes a certificate, loads the data file and starts listening on a free loopback port. */
  public static OperatorServer start() throws Exception {
    char[] password = Long.toHexString(new java.security.SecureRandom().nextLong()).toCharArray();
    return new OperatorServer(newKeyStore(password), password);
  }

  /**
   * A PKCS#12 key store with a fresh self-signed certificate for the hosts, made by the JDK's
   * keytool in a temporary folder that is removed again.
   */
  static KeyStore newKeyStore(char[] password) throws Exception {
    Path dir = Files.createTempDirectory("operator-stand-in");
    Path file = dir.resolve("stand-in.p12");
    try {
      StringBuilder names = new StringBuilder("SAN=dns:*.example");
      for (String host : HOSTS) {
        names.append(",dns:").append(host);
      }
      String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
      Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "EC",
          "-groupname", "secp256r1", "-sigalg", "SHA256withECDSA", "-validity", "30",
          "-dname", "CN=selfcare.example, O=Operator stand-in", "-ext", names.toString(),
          "-keystore", file.toString(), "-storetype", "PKCS12",
          "-storepass", new String(password), "-keypass", new String(password))
          .redirectErrorStream(true).start();
      String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      if (process.waitFor() != 0) {
        throw new IllegalStateException("keytool failed: " + output);
      }
      KeyStore keyStore = KeyStore.getInstance("PKCS12");
      try (InputStream in = Files.newInputStream(file)) {
        keyStore.load(in, password);
      }
      return keyStore;
    } finally {
      Files.deleteIfExists(file);
      Files.deleteIfExists(dir);
    }
  }

  /** The loopback port it listens on (HTTPS). */
  public int port() {
    return server.getAddress().getPort();
  }

  /** Its certificate, for the trust store of whatever stands in for the device. */
  public X509Certificate certificate() {
    return certificate;
  }

  public void stop() {
    server.stop(0);
    executor.shutdownNow();
  }

  // ---- test hooks ----

  /** The one-time code last sent to the number (what the SMS would say), or null. */
  public String lastOtp(String msisdn) {
    synchronized (store) {
      Store.Otp otp = store.otps.get(Store.normalise(msisdn));
      return otp == null ? null : otp.code;
    }
  }

  /** Lets time pass for the number's access tokens: all of them are expired now. */
  public void expireAccessTokens(String msisdn) {
    synchronized (store) {
      oauth.expire(msisdn);
    }
  }

  /** The analytics batches received so far, as a JSON array text. */
  public String events() {
    synchronized (store) {
      return store.events.toString();
    }
  }

  /** The audio sent so far (radio streams, tone previews), each as host and path, in order. */
  public List<String> audioSent() {
    synchronized (store) {
      return new java.util.ArrayList<>(store.audio);
    }
  }

  /** The operator publishes a new version of the app: the info items of type version name it. */
  public void releaseAppVersion(int version) {
    synchronized (store) {
      for (JSONObject section : Json.objects(store.data.optJSONArray("informations"))) {
        for (JSONObject item : Json.objects(section.optJSONArray("informations"))) {
          if ("version".equals(item.optString("type"))) {
            String number = String.valueOf(version);
            Json.put(item, "value", Json.obj("text", Json.obj("fr", number, "ar", number, "en", number)));
          }
        }
      }
    }
  }

  /** The whole data as it stands now (accounts, cards, orders …), as JSON text. */
  public String data() {
    synchronized (store) {
      return store.data.toString();
    }
  }

  /** Back to the data file's state; codes, tokens and events are forgotten. */
  public void reset() {
    synchronized (store) {
      store.load();
    }
  }

  // ---- requests ----

  private void handle(HttpExchange exchange) throws IOException {
    try {
      Call call = new Call(exchange);
      try {
        synchronized (store) {
          route(call);
        }
      } catch (Reply reply) {
        if (reply.authenticate != null) {
          exchange.getResponseHeaders().set("WWW-Authenticate", reply.authenticate);
        }
        call.send(reply.status, reply.body);
      } catch (RuntimeException e) {
        e.printStackTrace();
        call.send(500, Json.obj("status", 500, "message", String.valueOf(e)));
      }
    } finally {
      exchange.close();
    }
  }

  private void route(Call call) throws IOException {
    switch (call.host) {
      case "selfcare.example":
        api(call);
        return;
      case "streams.example":
        if (call.path.equals("/api/channels") && "GET".equals(call.method)) {
          call.send(200, media.channels());
        } else if (call.path.startsWith("/live/") && "GET".equals(call.method)) {
          call.send(200, "audio/wav", media.stream(call.path.substring(6)));
        } else {
          throw Reply.status(404, 404);
        }
        return;
      case "tv-backend.example":
        String[] parts = call.segments("/api/channels/");
        if (!"GET".equals(call.method) || !call.path.startsWith("/api/channels/")) {
          throw Reply.status(404, 404);
        }
        if (parts.length == 1) {
          call.send(200, media.channel(parts[0]));
        } else if (parts.length == 2 && "grids".equals(parts[1])) {
          call.send(200, media.grid(parts[0], call.query.get("day")));
        } else {
          throw Reply.status(404, 404);
        }
        return;
      case "portal.example":
        media.portal(call);
        return;
      default:
        throw Reply.status(404, 404);
    }
  }

  private void api(Call call) throws IOException {
    String path = call.path;
    String method = call.method;
    JSONObject answer;
    if (path.equals("/oauth/otp") && "POST".equals(method)) {
      answer = oauth.requestCode(call.form());
    } else if (path.equals("/oauth/token") && "POST".equals(method)) {
      answer = oauth.token(call.form());
    } else if (path.startsWith("/api/subscribers/")) {
      answer = accounts.subscribers(call);
    } else if (path.startsWith("/api/community/") && "GET".equals(method)) {
      answer = accounts.community(call);
    } else if (path.startsWith("/api/customer-care/")) {
      answer = care.handle(call);
    } else if (path.equals("/api/extras") && "GET".equals(method)) {
      answer = misc.extras(call);
    } else if (path.startsWith("/api/settings/") && "POST".equals(method)) {
      answer = misc.settings(call);
    } else if (path.startsWith("/api/payments/") && "POST".equals(method)) {
      answer = misc.payment(call);
    } else if (path.startsWith("/payments/")) {
      misc.paymentPage(call);
      return;
    } else if (path.startsWith("/api/notifications/")) {
      answer = misc.notifications(call);
    } else if (path.startsWith("/api/events/") && "POST".equals(method)) {
      answer = misc.events(call);
    } else if (path.startsWith("/api/rbt/")) {
      answer = tones.handle(call);
    } else if (path.startsWith("/assets/") && "GET".equals(method)) {
      call.send(200, "audio/wav", tones.asset(call));
      return;
    } else {
      throw Reply.status(404, 404);
    }
    call.send(200, answer);
  }
}
