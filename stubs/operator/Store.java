// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's state: the data file as loaded (accounts, catalogue, cards, tones, radio …),
 * changed in place by the calls, plus what lives only in memory (one-time codes, tokens, uploaded
 * events). Every call runs under this object's lock.
 */
final class Store {

  static final String DATA_FILE = "operator-data.json";
  static final long DAY = 24L * 3600 * 1000;

  final SecureRandom random = new SecureRandom();
  JSONObject data;
  JSONObject settings;
  /** Last one-time code per msisdn. */
  final Map<String, Otp> otps = new HashMap<>();
  /** Times of the recent code requests per msisdn (for the limit on code requests). */
  final Map<String, java.util.List<Long>> otpRequests = new HashMap<>();
  final Map<String, Token> accessTokens = new HashMap<>();
  final Map<String, String> refreshTokens = new HashMap<>();
  /** Analytics batches received, each {"msisdn","received-at","batch"}. */
  JSONArray events = new JSONArray();
  /** Audio sent so far (radio streams, tone previews): host and path of each, in order. */
  final java.util.List<String> audio = new java.util.ArrayList<>();

  static final class Otp {
    final String code;
    final long expiresAt;
    int failures;
    boolean used;

    Otp(String code, long expiresAt) {
      this.code = code;
      this.expiresAt = expiresAt;
    }
  }

  static final class Token {
    final String msisdn;
    long expiresAt;

    Token(String msisdn, long expiresAt) {
      this.msisdn = msisdn;
      this.expiresAt = expiresAt;
    }
  }

  /** (Re)loads the data file and forgets codes, tokens and events. */
  void load() {
    try (InputStream in = Store.class.getResourceAsStream(DATA_FILE)) {
      if (in == null) {
        throw new IllegalStateException(DATA_FILE + " is not on the class path");
      }
      data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    } catch (IOException | org.json.JSONException e) {
      throw new IllegalStateException("cannot read " + DATA_FILE, e);
    }
    settings = data.optJSONObject("settings");
    otps.clear();
    otpRequests.clear();
    accessTokens.clear();
    refreshTokens.clear();
    events = new JSONArray();
    audio.clear();
    placeInTime(System.currentTimeMillis());
  }

  /**
   * The data file gives dates relative to the start ("days-left", "days-ago") so that packages,
   * history and tones stay current; they become absolute dates here.
   */
  private void placeInTime(long now) {
    for (JSONObject account : Json.objects(data.optJSONArray("accounts"))) {
      for (JSONObject active : Json.objects(account.optJSONArray("connected-products"))) {
        Json.put(active, "activated-at", ts(now - active.optLong("days-used", 1) * DAY));
        Json.put(active, "expiry-at", ts(now + active.optLong("days-left", 30) * DAY));
        active.remove("days-used");
        active.remove("days-left");
      }
      for (JSONObject entry : Json.objects(account.optJSONArray("subscription-history"))) {
        Json.put(entry, "scheduled-at", ts(now - entry.optLong("days-ago") * DAY));
        entry.remove("days-ago");
      }
      for (JSONObject entry : Json.objects(account.optJSONArray("flexy-history"))) {
        Json.put(entry, "transaction-time", ts(now - entry.optLong("days-ago") * DAY));
        entry.remove("days-ago");
      }
      JSONObject rbt = account.optJSONObject("rbt");
      if (rbt != null) {
        if (rbt.has("registered-days-ago")) {
          Json.put(rbt, "register-time", rbtTime(now - rbt.optLong("registered-days-ago") * DAY));
          rbt.remove("registered-days-ago");
        }
        for (JSONObject owned : Json.objects(rbt.optJSONArray("owned"))) {
          Json.put(owned, "expiry-date", rbtTime(now + owned.optLong("days-left") * DAY));
          owned.remove("days-left");
        }
        for (JSONObject present : Json.objects(rbt.optJSONArray("presents"))) {
          Json.put(present, "present-init-time", rbtTime(now - present.optLong("days-ago") * DAY));
          present.remove("days-ago");
        }
      }
    }
  }

  int setting(String key, int fallback) {
    return settings == null ? fallback : settings.optInt(key, fallback);
  }

  // ---- numbers and accounts ----

  /**
   * The international form 213XXXXXXXXX of a number given as typed (+213…, 00213…, 0…, or the
   * nine national digits); other digit strings are kept as they are.
   */
  static String normalise(String number) {
    if (number == null) {
      return "";
    }
    String digits = number.replaceAll("[^0-9]", "");
    if (digits.startsWith("00")) {
      digits = digits.substring(2);
    }
    if (digits.length() == 10 && digits.startsWith("0")) {
      return "213" + digits.substring(1);
    }
    if (digits.length() == 9) {
      return "213" + digits;
    }
    return digits;
  }

  /** The account of a number in any form, or null. */
  JSONObject account(String number) {
    String msisdn = normalise(number);
    for (JSONObject account : Json.objects(data.optJSONArray("accounts"))) {
      if (account.optString("msisdn").equals(msisdn)) {
        return account;
      }
    }
    return null;
  }

  int balance(JSONObject account) {
    return account.optInt("balance");
  }

  void debit(JSONObject account, int amount) {
    if (balance(account) < amount) {
      throw Reply.status(403, 402);
    }
    Json.put(account, "balance", balance(account) - amount);
  }

  void credit(JSONObject account, int amount) {
    Json.put(account, "balance", balance(account) + amount);
  }

  /** A top-up repays the credit advances when the balance covers them. */
  void settleLoans(JSONObject account) {
    JSONArray loans = Json.list(account, "loans");
    int owed = 0;
    for (JSONObject loan : Json.objects(loans)) {
      owed += loan.optInt("amount");
    }
    if (owed > 0 && balance(account) >= owed) {
      Json.put(account, "balance", balance(account) - owed);
      Json.put(account, "loans", new JSONArray());
    }
  }

  // ---- catalogue ----

  /** The catalogue product of that code, or null. */
  JSONObject product(String code) {
    JSONObject group = groupOf(code);
    if (group == null) {
      return null;
    }
    for (JSONObject p : Json.objects(group.optJSONArray("products"))) {
      if (p.optString("code").equals(code)) {
        return p;
      }
    }
    return null;
  }

  JSONObject groupOf(String code) {
    for (JSONObject group : Json.objects(data.optJSONArray("catalogue"))) {
      for (JSONObject p : Json.objects(group.optJSONArray("products"))) {
        if (p.optString("code").equals(code)) {
          return group;
        }
      }
    }
    return null;
  }

  /** Whether the account may buy from the group (its payment type is listed). */
  static boolean groupOpenTo(JSONObject group, JSONObject account) {
    return account != null && Json.contains(group.optJSONArray("payment-types"), account.optString("payment-type"));
  }

  /**
   * Whether the account is eligible for the product: the group is open to its payment type and,
   * where the product names subscription types, the account's is one of them.
   */
  static boolean eligible(JSONObject group, JSONObject product, JSONObject account) {
    if (!groupOpenTo(group, account)) {
      return false;
    }
    JSONObject rules = product.optJSONObject("rules");
    JSONArray types = rules == null ? null : rules.optJSONArray("subscription-types");
    return types == null || Json.contains(types, account.optString("subscription-type"));
  }

  /** The product as the client reads it: without the stand-in's rules, with eligibility. */
  static JSONObject productView(JSONObject group, JSONObject product, JSONObject account) {
    JSONObject view = Json.without(product, "rules");
    Json.put(view, "illegible", eligible(group, product, account));
    return view;
  }

  /** A group as the client reads it, products in display order. */
  static JSONObject groupView(JSONObject group, JSONObject account) {
    JSONArray products = new JSONArray();
    for (JSONObject p : Json.objects(group.optJSONArray("products"))) {
      products.put(productView(group, p, account));
    }
    return Json.obj("attributes", Json.obj("show", group.optBoolean("show", true), "name", group.opt("name"),
        "category", group.optString("category"), "products", products));
  }

  /** What the product costs: its price (a string of DA); a discount price is the old, higher one. */
  static int cost(JSONObject product) {
    return (int) Double.parseDouble(product.optString("price", "0"));
  }

  /** When a product bought at the given time ends, from its periodic amount and unit. */
  static long expiry(JSONObject product, long from) {
    int amount = product.optInt("periodic-amount");
    ZonedDateTime start = Instant.ofEpochMilli(from).atZone(ZoneOffset.UTC);
    switch (product.optString("periodic-unit", "none")) {
      case "hours":
        return start.plusHours(amount).toInstant().toEpochMilli();
      case "days":
        return start.plusDays(amount).toInstant().toEpochMilli();
      case "weeks":
        return start.plusWeeks(amount).toInstant().toEpochMilli();
      case "months":
        return start.plusMonths(amount).toInstant().toEpochMilli();
      case "bill_period":
        // to the end of the current month
        return start.toLocalDate().withDayOfMonth(1).plusMonths(1).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli() - 1000;
      default:
        return ZonedDateTime.of(9999, 12, 31, 23, 59, 59, 0, ZoneOffset.UTC).toInstant().toEpochMilli();
    }
  }

  /**
   * Puts a product among the account's active packages, its allowances full, until its period
   * ends; buying one already active renews it.
   */
  JSONObject activate(JSONObject account, JSONObject product, long now) {
    String code = product.optString("code");
    JSONArray connected = Json.list(account, "connected-products");
    Json.removeIf(connected, a -> a.optString("code").equals(code));
    JSONArray balances = new JSONArray();
    JSONObject rules = product.optJSONObject("rules");
    boolean shareable = rules != null && rules.optBoolean("shareable");
    for (JSONObject bundle : Json.objects(product.optJSONArray("bundles"))) {
      balances.put(balance(bundle.optString("usage-type"), bundle.optString("usage-unit"), bundle.optInt("free-usage-amount"),
          bundle.optBoolean("unlimited"), bundle.optString("traffic-type", "national"), bundle.optJSONObject("commercial-name"),
          shareable, bundle.optInt("display-order")));
    }
    JSONObject active = Json.obj("code", code, "activated-at", ts(now), "expiry-at", ts(expiry(product, now)),
        "balances", balances);
    connected.put(active);
    return active;
  }

  static JSONObject balance(String type, String unit, int amount, boolean unlimited, String traffic, JSONObject label,
      boolean shareable, int order) {
    return Json.obj("bundle-type", type, "unit", unit, "amount", amount, "total-amount", amount, "unlimited", unlimited,
        "traffic-type", traffic, "short-description", label, "is-shareable", shareable, "display-order", order);
  }

  /** The account's active packages that have not ended. */
  java.util.List<JSONObject> activePackages(JSONObject account, long now) {
    java.util.List<JSONObject> list = new java.util.ArrayList<>();
    for (JSONObject active : Json.objects(account.optJSONArray("connected-products"))) {
      if (parseTs(active.optString("expiry-at")) > now) {
        list.add(active);
      }
    }
    return list;
  }

  /**
   * An active package as the client reads it: the catalogue product with the package's dates and
   * remaining allowances, as "balances" or, for postpaid lines, as "usages".
   */
  JSONObject packageView(JSONObject account, JSONObject active) {
    JSONObject group = groupOf(active.optString("code"));
    JSONObject product = product(active.optString("code"));
    JSONObject view = product == null ? Json.obj("code", active.optString("code"), "type", "none", "show", true)
        : productView(group, product, account);
    Json.put(view, "expiry-at", active.optString("expiry-at"));
    Json.put(view, "valid-to", active.optString("expiry-at"));
    JSONArray balances = new JSONArray();
    JSONArray usages = new JSONArray();
    for (JSONObject b : Json.objects(active.optJSONArray("balances"))) {
      JSONObject balance = Json.copy(b);
      Json.put(balance, "remaining-amount", b.optInt("amount"));
      balances.put(balance);
      usages.put(Json.obj("type", b.optString("bundle-type"), "left", b.optInt("amount"), "total", b.optInt("total-amount"),
          "unlimited-usage", b.optBoolean("unlimited"), "category", b.optString("traffic-type"),
          "used", b.optInt("total-amount") - b.optInt("amount")));
    }
    if ("postpaid".equals(account.optString("payment-type"))) {
      Json.put(view, "usages", usages);
    } else {
      Json.put(view, "balances", balances);
    }
    return view;
  }

  /** Adds an allowance to the account, as a package of that product (data received by transfer). */
  void addAllowance(JSONObject account, JSONObject product, String type, String unit, int amount, long now) {
    JSONObject active = activate(account, product, now);
    JSONArray balances = new JSONArray();
    balances.put(balance(type, unit, amount, false, "national", product.optJSONObject("name"), false, 1));
    Json.put(active, "balances", balances);
  }

  // ---- history ----

  /** Writes a purchase into the account's subscription history. */
  void addHistory(JSONObject account, JSONObject product, int price, long now) {
    JSONObject group = groupOf(product.optString("code"));
    Json.list(account, "subscription-history").put(Json.obj("code", product.optString("code"),
        "commercial-name", product.opt("name"), "price", price, "scheduled-at", ts(now), "status", "done",
        "is-eligible", group != null && eligible(group, product, account),
        "category", group == null ? "none" : group.optString("category")));
  }

  /**
   * Writes a transfer (credit, data, scratch card, family) into the Flexy history of the sender and,
   * when it is a known account, of the receiver: one entry, the same on both sides.
   */
  void addTransfer(JSONObject sender, String receiver, String kind, int amount, String unit, int price, Object name, long now) {
    JSONObject entry = Json.obj("id", "TX" + Long.toString(now, 36) + random.nextInt(1000), "name", name,
        "received-from", sender.optString("msisdn"), "sent-to", receiver, "usage-type", kind, "status", "done",
        "usage-amount", String.valueOf(amount), "transaction-time", ts(now), "usage-unit", unit, "price", String.valueOf(price));
    Json.list(sender, "flexy-history").put(entry);
    JSONObject other = account(receiver);
    if (other != null && other != sender) {
      Json.list(other, "flexy-history").put(Json.copy(entry));
    }
  }

  // ---- time ----

  /** The API's timestamps, yyyy-MM-dd'T'HH:mm:ss.SSS'Z' in GMT. */
  static String ts(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("GMT"));
    return f.format(new Date(millis));
  }

  static long parseTs(String text) {
    try {
      SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      f.setTimeZone(TimeZone.getTimeZone("GMT"));
      return f.parse(text).getTime();
    } catch (java.text.ParseException e) {
      return 0;
    }
  }

  /** The ring-back tone service's times, yyyy-MM-dd HH:mm:ss (operator's time zone). */
  String rbtTime(long millis) {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    f.setTimeZone(zone());
    return f.format(new Date(millis));
  }

  TimeZone zone() {
    return TimeZone.getTimeZone(settings == null ? "Africa/Algiers" : settings.optString("time-zone", "Africa/Algiers"));
  }

  LocalDate today() {
    return Instant.now().atZone(zone().toZoneId()).toLocalDate();
  }

  String newId(String prefix) {
    return prefix + Long.toString(System.currentTimeMillis(), 36).toUpperCase(Locale.ROOT) + (100 + random.nextInt(900));
  }
}
