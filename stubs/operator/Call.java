// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** One request to the stand-in: its host, method, path, query and body, and the way to answer. */
final class Call {

  final HttpExchange exchange;
  final String host;
  final String method;
  final String path;
  final Map<String, String> query;
  final String body;

  Call(HttpExchange exchange) throws IOException {
    this.exchange = exchange;
    String h = exchange.getRequestHeaders().getFirst("Host");
    h = h == null ? "" : h;
    int colon = h.indexOf(':');
    this.host = (colon < 0 ? h : h.substring(0, colon)).toLowerCase();
    this.method = exchange.getRequestMethod();
    this.path = exchange.getRequestURI().getRawPath();
    this.query = decodeForm(exchange.getRequestURI().getRawQuery());
    this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
  }

  String header(String name) {
    return exchange.getRequestHeaders().getFirst(name);
  }

  /** The body as a form (OAuth calls). */
  Map<String, String> form() {
    return decodeForm(body);
  }

  /** The body as a JSON object; an empty body reads as {}. */
  JSONObject json() {
    return body.trim().isEmpty() ? new JSONObject() : Json.parse(body);
  }

  /** The path's segments after the given prefix, URL-decoded ("/api/x/a/b", "/api/x/" -> [a, b]). */
  String[] segments(String prefix) {
    String rest = path.substring(prefix.length());
    if (rest.isEmpty()) {
      return new String[0];
    }
    String[] parts = rest.split("/", -1);
    for (int i = 0; i < parts.length; i++) {
      parts[i] = URLDecoder.decode(parts[i], StandardCharsets.UTF_8);
    }
    return parts;
  }

  /** A JSON answer; a null body sends none. */
  void send(int status, JSONObject body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
    send(status, "application/json; charset=utf-8", bytes);
  }

  void send(int status, String contentType, byte[] bytes) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", contentType);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  static Map<String, String> decodeForm(String raw) {
    Map<String, String> map = new LinkedHashMap<>();
    if (raw == null || raw.isEmpty()) {
      return map;
    }
    for (String pair : raw.split("&")) {
      if (pair.isEmpty()) {
        continue;
      }
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return map;
  }
}
