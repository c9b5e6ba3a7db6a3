// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Login of the operator's API: one-time codes sent to a number, tokens for a
 * code, fresh tokens for a refresh token, and the check of the bearer token on every other call.
 */
final class OAuth {

  static final long WINDOW = 10 * 60 * 1000L;

  final Store store;

  OAuth(Store store) {
    this.store = store;
  }

  /** Sends a fresh one-time code to a known, not barred number. */
  JSONObject requestCode(Map<String, String> form) {
    client(form, false);
    if (!"otp".equals(form.get("scope"))) {
      throw Reply.error(400, "invalid_scope");
    }
    JSONObject account = store.account(form.get("msisdn"));
    if (account == null) {
      throw Reply.status(401, 404);
    }
    if (account.optBoolean("barred")) {
      throw Reply.status(401, 423);
    }
    String msisdn = account.optString("msisdn");
    long now = System.currentTimeMillis();
    List<Long> recent = store.otpRequests.computeIfAbsent(msisdn, k -> new ArrayList<>());
    recent.removeIf(t -> t < now - WINDOW);
    if (recent.size() >= store.setting("otp-max-requests", 5)) {
      throw Reply.status(403, 429);
    }
    recent.add(now);
    int digits = store.setting("otp-digits", 6);
    StringBuilder code = new StringBuilder();
    for (int i = 0; i < digits; i++) {
      code.append(store.random.nextInt(10));
    }
    store.otps.put(msisdn, new Store.Otp(code.toString(), now + store.setting("otp-ttl-seconds", 300) * 1000L));
    return Json.obj("status", 200, "message", "code sent");
  }

  /** Tokens for a one-time code or for a refresh token. */
  JSONObject token(Map<String, String> form) {
    String grant = form.get("grant_type");
    if ("mobile_otp".equals(grant)) {
      client(form, true);
      return tokensForCode(form);
    }
    if ("refresh_token".equals(grant)) {
      client(form, true);
      String msisdn = store.refreshTokens.remove(form.get("refresh_token"));
      if (msisdn == null) {
        throw Reply.error(401, "invalid_grant");
      }
      // the refresh token is rotated: the old one is spent
      return issue(msisdn);
    }
    throw Reply.error(400, "unsupported_grant_type");
  }

  private JSONObject tokensForCode(Map<String, String> form) {
    JSONObject account = store.account(form.get("mobileNumber"));
    Store.Otp otp = account == null ? null : store.otps.get(account.optString("msisdn"));
    if (otp == null || otp.used || otp.expiresAt < System.currentTimeMillis()) {
      // wrong code: HTTP 400 with status 412, which the app shows as a wrong code
      throw new Reply(400, Json.obj("error", Json.obj("status", 412, "code", "invalid_grant", "message", "no valid code for this number")));
    }
    if (!otp.code.equals(form.get("otp"))) {
      otp.failures++;
      if (otp.failures >= store.setting("otp-max-attempts", 3)) {
        otp.used = true;
        throw Reply.status(403, 429);
      }
      throw new Reply(400, Json.obj("error", Json.obj("status", 412, "code", "invalid_grant", "message", "wrong code")));
    }
    otp.used = true;
    return issue(account.optString("msisdn"));
  }

  private JSONObject issue(String msisdn) {
    int ttl = store.setting("token-ttl-seconds", 3600);
    String access = secret();
    String refresh = secret();
    store.accessTokens.put(access, new Store.Token(msisdn, System.currentTimeMillis() + ttl * 1000L));
    store.refreshTokens.put(refresh, msisdn);
    return Json.obj("access_token", access, "refresh_token", refresh, "token_type", "Bearer", "expires_in", ttl, "scope", "openid");
  }

  private String secret() {
    byte[] bytes = new byte[24];
    store.random.nextBytes(bytes);
    StringBuilder s = new StringBuilder();
    for (byte b : bytes) {
      s.append(String.format("%02x", b));
    }
    return s.toString();
  }

  /** The registered client, with its secret when asked. */
  private void client(Map<String, String> form, boolean withSecret) {
    JSONObject client = store.data.optJSONObject("clients").optJSONObject(String.valueOf(form.get("client_id")));
    if (client == null || withSecret && !client.optString("secret").equals(form.get("client_secret"))) {
      throw Reply.error(401, "invalid_client");
    }
    if (withSecret && !"openid".equals(form.get("scope"))) {
      throw Reply.error(400, "invalid_scope");
    }
  }

  /**
   * The msisdn whose valid bearer token the call carries; an unknown or expired token gets HTTP
   * 401 with an empty body, on which the app refreshes its token and tries again.
   */
  String caller(Call call) {
    String auth = call.header("Authorization");
    String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    Store.Token t = token == null ? null : store.accessTokens.get(token);
    if (t == null || t.expiresAt <= System.currentTimeMillis()) {
      throw Reply.invalidToken();
    }
    return t.msisdn;
  }

  /** The caller, who must be the owner of the msisdn in the path (any form of it). */
  JSONObject self(Call call, String pathMsisdn) {
    String caller = caller(call);
    if (!Store.normalise(pathMsisdn).equals(caller)) {
      throw Reply.status(403, 406);
    }
    return store.account(caller);
  }

  /** Test hook: every access token of the number is expired at once. */
  void expire(String msisdn) {
    String m = Store.normalise(msisdn);
    for (Iterator<Store.Token> it = store.accessTokens.values().iterator(); it.hasNext(); ) {
      Store.Token t = it.next();
      if (t.msisdn.equals(m)) {
        t.expiresAt = 0;
      }
    }
  }
}
