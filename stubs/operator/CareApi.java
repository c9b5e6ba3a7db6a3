// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Customer care under /api/customer-care/{msisdn}: PUK codes, plan
 * migrations, the public offer catalogue, the FAQ, SIM connect/disconnect, "call me" SMS and plan
 * changes. Outcomes travel in the body's "code" with HTTP 200.
 */
final class CareApi {

  final Store store;
  final OAuth auth;

  CareApi(Store store, OAuth auth) {
    this.store = store;
    this.auth = auth;
  }

  JSONObject handle(Call call) {
    String[] parts = call.segments("/api/customer-care/");
    String msisdn = parts.length > 0 ? parts[0] : "";
    if ("GET".equals(call.method)) {
      switch (call.query.getOrDefault("type", "")) {
        case "puk":
          return puk(auth.caller(call), msisdn, call.query.get("code"));
        case "migrations":
          return migrations(auth.self(call, msisdn));
        case "offers":
          return offers(optionalCaller(call), call.query.get("category"));
        case "faq":
          return faq(call.query.get("category"), number(call.query.get("size"), 20), number(call.query.get("page"), 1));
        default:
          return Json.obj("code", 400);
      }
    }
    if (!"POST".equals(call.method)) {
      throw Reply.status(404, 404);
    }
    JSONObject body = call.json();
    switch (body.optString("type")) {
      case "connect":
      case "disconnect":
        return connect(auth.caller(call), msisdn, body);
      case "bipsms":
        return bipSms(auth.self(call, msisdn), body);
      case "migrate":
        return migrate(auth.self(call, msisdn), body.optString("subscriptionType"));
      default:
        return Json.obj("code", 400);
    }
  }

  /** The public calls answer without login too; with a valid token they answer for its account. */
  private JSONObject optionalCaller(Call call) {
    try {
      return store.account(auth.caller(call));
    } catch (Reply notLoggedIn) {
      return null;
    }
  }

  /** The PUK of a line the caller holds, for the identity registered with it. */
  JSONObject puk(String caller, String msisdn, String identity) {
    JSONObject line = store.account(msisdn);
    if (line == null) {
      return Json.obj("code", 404);
    }
    if (!caller.equals(line.optString("msisdn")) && !caller.equals(line.optString("owner"))) {
      return Json.obj("code", 403);
    }
    if (!line.optString("puk-identity").equalsIgnoreCase(String.valueOf(identity))) {
      return Json.obj("code", 401);
    }
    return Json.obj("code", 200, "PUK", line.optString("puk"));
  }

  /** The plans the account's current plan may move to. */
  JSONObject migrations(JSONObject account) {
    JSONArray list = new JSONArray();
    for (JSONObject m : allowedMigrations(account)) {
      list.put(Json.obj("type", "migrations", "id", m.optString("code"), "attributes",
          Json.obj("code", m.optString("code"), "name", m.opt("name"), "description", m.opt("description"))));
    }
    return Json.obj("code", 200, "migrations", list);
  }

  private List<JSONObject> allowedMigrations(JSONObject account) {
    List<JSONObject> list = new java.util.ArrayList<>();
    for (JSONObject m : Json.objects(store.data.optJSONArray("migrations"))) {
      if (Json.contains(m.optJSONArray("from"), account.optString("subscription-type"))) {
        list.add(m);
      }
    }
    return list;
  }

  /** Moves the account to a plan of its migration list. */
  JSONObject migrate(JSONObject account, String code) {
    for (JSONObject m : allowedMigrations(account)) {
      if (m.optString("code").equals(code)) {
        Json.put(account, "subscription-type", code);
        if (m.has("payment-type")) {
          Json.put(account, "payment-type", m.optString("payment-type"));
        }
        return Json.obj("code", 200);
      }
    }
    return Json.obj("code", 404);
  }

  /** The public catalogue's groups of one category. */
  JSONObject offers(JSONObject account, String category) {
    JSONArray groups = new JSONArray();
    for (JSONObject group : Json.objects(store.data.optJSONArray("catalogue"))) {
      if (group.optBoolean("public") && group.optString("category").equals(category)) {
        groups.put(Store.groupView(group, account));
      }
    }
    return Json.obj("code", 200, "offers", groups);
  }

  /** One page of a FAQ section; past the end the page is empty. */
  JSONObject faq(String category, int size, int page) {
    JSONObject sections = store.data.optJSONObject("faq");
    JSONArray all = sections == null ? null : sections.optJSONArray(String.valueOf(category));
    if (all == null) {
      return Json.obj("code", 404);
    }
    JSONArray items = new JSONArray();
    for (int i = Math.max(0, (page - 1) * size); i < Math.min(all.length(), page * size); i++) {
      items.put(all.opt(i));
    }
    return Json.obj("code", 200, "faq", Json.arr(Json.obj("type", "faq", "id", category,
        "attributes", Json.obj("category", "item", "informations", items))));
  }

  /** Connects or disconnects a line of the caller's contract, with that line's PIN2. */
  JSONObject connect(String caller, String msisdn, JSONObject body) {
    JSONObject line = store.account(msisdn);
    if (line == null || !caller.equals(line.optString("msisdn")) && !caller.equals(line.optString("owner"))) {
      return Json.obj("code", 404);
    }
    boolean connect = "connect".equals(body.optString("type"));
    if (!connect && caller.equals(line.optString("msisdn"))) {
      return Json.obj("code", 421);
    }
    if (!line.optString("pin2").equals(body.optString("code"))) {
      return Json.obj("code", 412);
    }
    String wanted = connect ? "connected" : "disconnected";
    if (wanted.equals(line.optString("line-status"))) {
      return Json.obj("code", 409);
    }
    Json.put(line, "line-status", wanted);
    return Json.obj("code", 200);
  }

  /** A free "call me" / "flexy me" SMS to another number, a few a day. */
  JSONObject bipSms(JSONObject account, JSONObject body) {
    JSONObject data = body.optJSONObject("data");
    JSONObject option = data == null ? null : data.optJSONObject("Option");
    String to = Store.normalise(option == null ? "" : option.optString("bNumber"));
    if (to.isEmpty()) {
      return Json.obj("code", 400);
    }
    JSONObject bip = Json.child(account, "bipsms");
    String today = store.today().toString();
    int sentToday = 0;
    for (JSONObject sent : Json.objects(bip.optJSONArray("sent"))) {
      if (today.equals(sent.optString("day"))) {
        sentToday++;
      }
    }
    if (sentToday >= bip.optInt("per-day", 3)) {
      return Json.obj("code", 429);
    }
    Json.list(bip, "sent").put(Json.obj("day", today, "to", to, "option", option.optInt("id"), "at", Store.ts(System.currentTimeMillis())));
    return Json.obj("code", 200);
  }

  private static int number(String text, int fallback) {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return fallback;
    }
  }
}
