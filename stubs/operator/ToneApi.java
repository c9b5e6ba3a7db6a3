// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Ring-back tones under /api/rbt/{msisdn} and /assets/…: the service's
 * state, owned and offered tones, the catalogue, buying, deleting and giving tones, switching the
 * service on and off, and the tones' audio. Outcomes travel in the body's "status".
 */
final class ToneApi {

  final Store store;
  final OAuth auth;

  ToneApi(Store store, OAuth auth) {
    this.store = store;
    this.auth = auth;
  }

  JSONObject handle(Call call) {
    String[] parts = call.segments("/api/rbt/");
    JSONObject account = auth.self(call, parts[0]);
    JSONObject rbt = Json.child(account, "rbt");
    String suffix = parts.length > 1 ? parts[1] : "";
    switch (suffix + " " + call.method) {
      case " GET":
        return profile(account, rbt, call.query.getOrDefault("include", ""));
      case " POST":
      case " DELETE":
        return service(rbt, "POST".equals(call.method));
      case "rbt-available-services GET":
        return category(parts.length > 2 ? parts[2] : "");
      case "subscription-service POST":
      case "subscription-service DELETE":
        return request(account, rbt, call.method, call.json());
      default:
        throw Reply.status(404, 404);
    }
  }

  /** The service, the caller's tones and gifts, and a preview of each catalogue category. */
  private JSONObject profile(JSONObject account, JSONObject rbt, String include) {
    List<String> includes = Arrays.asList(include.split(","));
    JSONArray included = new JSONArray();
    if (includes.contains("rbt-subscriptions")) {
      JSONObject attributes = Json.without(rbt, "owned", "presents");
      Json.put(attributes, "status", rbt.optString("status", "uncreated"));
      included.put(Json.obj("type", "rbt-subscriptions", "id", account.optString("msisdn"), "attributes", attributes));
    }
    if (includes.contains("rbt-inbox-tones")) {
      String now = store.rbtTime(System.currentTimeMillis());
      for (JSONObject owned : Json.objects(rbt.optJSONArray("owned"))) {
        if (owned.optString("expiry-date").compareTo(now) > 0) {
          included.put(Json.obj("type", "rbt-tone", "id", owned.optString("tone-id"), "attributes", view(owned)));
        }
      }
    }
    if (includes.contains("rbt-present-tones")) {
      for (JSONObject present : Json.objects(rbt.optJSONArray("presents"))) {
        included.put(Json.obj("type", "rbt-present-tone", "id", present.optString("tone-id"), "attributes", view(present)));
      }
    }
    if (includes.contains("rbt-available-services")) {
      int preview = store.setting("rbt-preview", 3);
      for (JSONObject category : Json.objects(store.data.optJSONArray("rbt-catalogue"))) {
        JSONArray tones = new JSONArray();
        JSONArray all = category.optJSONArray("tones");
        for (int i = 0; all != null && i < Math.min(preview, all.length()); i++) {
          tones.put(all.opt(i));
        }
        included.put(Json.obj("type", "rbt-available-services", "id", category.optString("id"), "attributes",
            Json.obj("name", category.opt("name"), "type", category.optString("type", "catalog"), "tones", tones)));
      }
    }
    return Json.obj("data", Json.obj("type", "rbt-subscribers", "id", account.optString("msisdn"),
        "attributes", Json.obj("balance", store.balance(account))), "included", included);
  }

  /** A held tone (owned or offered) with its catalogue fields. */
  private JSONObject view(JSONObject held) {
    JSONObject tone = tone(held.optString("tone-id"));
    JSONObject view = tone == null ? new JSONObject() : Json.copy(tone);
    for (String key : Json.keys(held)) {
      Json.put(view, key, held.opt(key));
    }
    return view;
  }

  JSONObject tone(String id) {
    for (JSONObject category : Json.objects(store.data.optJSONArray("rbt-catalogue"))) {
      for (JSONObject tone : Json.objects(category.optJSONArray("tones"))) {
        if (tone.optString("tone-id").equals(id)) {
          return tone;
        }
      }
    }
    return null;
  }

  /** Every tone of a catalogue category. */
  private JSONObject category(String name) {
    for (JSONObject category : Json.objects(store.data.optJSONArray("rbt-catalogue"))) {
      if (category.optString("id").equals(name)) {
        return Json.obj("data", Json.obj("type", "rbt-available-services", "id", name, "attributes",
            Json.obj("name", category.opt("name"), "type", category.optString("type", "catalog"), "tones", category.optJSONArray("tones"))));
      }
    }
    throw Reply.status(404, 404);
  }

  /** The service on (POST) or off (DELETE). */
  private JSONObject service(JSONObject rbt, boolean on) {
    if ("blacklisted".equals(rbt.optString("status"))) {
      throw Reply.status(403, 406);
    }
    Json.put(rbt, "status", on ? "created" : "deleted");
    if (on) {
      Json.put(rbt, "register-time", store.rbtTime(System.currentTimeMillis()));
    }
    return Json.obj("status", 200);
  }

  /** Give a tone, answer a gift, buy a tone, delete an owned tone. */
  private JSONObject request(JSONObject account, JSONObject rbt, String method, JSONObject body) {
    JSONObject data = body.optJSONObject("data");
    if (data == null) {
      throw Reply.status(400, 400);
    }
    String type = data.optString("type");
    String id = data.optString("id");
    JSONObject attributes = data.optJSONObject("attributes");
    attributes = attributes == null ? new JSONObject() : attributes;
    long now = System.currentTimeMillis();
    if ("rbt-inbox-tone".equals(type) && "DELETE".equals(method)) {
      if (Json.removeIf(Json.list(rbt, "owned"), o -> o.optString("tone-id").equals(id)) == 0) {
        throw Reply.status(403, 417);
      }
      return Json.obj("status", 200);
    }
    if ("rbt-inbox-tone".equals(type)) {
      if (!"created".equals(rbt.optString("status"))) {
        throw Reply.status(403, 406);
      }
      JSONObject tone = known(id);
      store.debit(account, price(tone));
      own(rbt, tone, now);
      return Json.obj("status", 200);
    }
    if ("rbt-present-tone".equals(type)) {
      JSONObject tone = known(id);
      JSONObject to = store.account(attributes.optString("to-phoneNumber"));
      if (to == null || to == account) {
        throw Reply.status(403, 417);
      }
      store.debit(account, price(tone));
      Json.list(Json.child(to, "rbt"), "presents").put(Json.obj("tone-id", id, "from-phoneNumber", account.optString("msisdn"),
          "to-phoneNumber", to.optString("msisdn"), "audition-key", store.newId("AK"), "present-init-time", store.rbtTime(now)));
      return Json.obj("status", 200);
    }
    if ("rbt-present-tone-affirm".equals(type)) {
      String key = attributes.optString("audition-key");
      JSONObject[] found = new JSONObject[1];
      Json.removeIf(Json.list(rbt, "presents"), p -> {
        boolean match = p.optString("audition-key").equals(key);
        if (match) {
          found[0] = p;
        }
        return match;
      });
      if (found[0] == null) {
        throw Reply.status(403, 417);
      }
      if (attributes.optBoolean("affirmed")) {
        own(rbt, known(found[0].optString("tone-id")), now);
      }
      return Json.obj("status", 200);
    }
    throw Reply.status(400, 400);
  }

  private JSONObject known(String id) {
    JSONObject tone = tone(id);
    if (tone == null) {
      throw Reply.status(403, 417);
    }
    return tone;
  }

  private static int price(JSONObject tone) {
    return AccountApi.number(tone.optString("price", "0"));
  }

  /** The tone among the owned ones, until now + its duration. */
  private void own(JSONObject rbt, JSONObject tone, long now) {
    String id = tone.optString("tone-id");
    JSONArray owned = Json.list(rbt, "owned");
    Json.removeIf(owned, o -> o.optString("tone-id").equals(id));
    int amount = AccountApi.number(tone.optString("tone-duration", "30"));
    ZonedDateTime start = Instant.ofEpochMilli(now).atZone(store.zone().toZoneId());
    ZonedDateTime end;
    switch (tone.optString("tone-duration-unit", "days")) {
      case "hours":
        end = start.plusHours(amount);
        break;
      case "weeks":
        end = start.plusWeeks(amount);
        break;
      case "months":
        end = start.plusMonths(amount);
        break;
      default:
        end = start.plusDays(amount);
    }
    owned.put(Json.obj("tone-id", id, "expiry-date", store.rbtTime(end.toInstant().toEpochMilli())));
  }

  /** A tone's audio, for a logged-in caller. */
  byte[] asset(Call call) {
    auth.caller(call);
    String path = call.path.substring("/assets/".length());
    for (JSONObject category : Json.objects(store.data.optJSONArray("rbt-catalogue"))) {
      for (JSONObject tone : Json.objects(category.optJSONArray("tones"))) {
        if (tone.optString("path").equals(path)) {
          store.audio.add(call.host + call.path);
          return Media.wav(Media.pitchOf(tone.optString("tone-id")), 8);
        }
      }
    }
    throw Reply.status(404, 404);
  }
}
