// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Family sharing: a provider shares a family package's allowances with up
 * to its maximum of members, each with thresholds; the provider adds (pending) and changes or
 * removes members, a member accepts or leaves. Kept on the provider's account under "family".
 */
final class Family {

  final Store store;

  Family(Store store) {
    this.store = store;
  }

  /** The shares the account provides, and those it is a member of (one per membership). */
  static JSONObject list(Store store, JSONObject account) {
    JSONArray data = new JSONArray();
    String me = account.optString("msisdn");
    for (JSONObject share : Json.objects(account.optJSONArray("family"))) {
      JSONArray usages = new JSONArray();
      for (JSONObject member : Json.objects(share.optJSONArray("consumers"))) {
        usages.put(usage(me, member));
      }
      data.put(entry(store, account, share, true, usages));
    }
    for (JSONObject provider : Json.objects(store.data.optJSONArray("accounts"))) {
      for (JSONObject share : Json.objects(provider.optJSONArray("family"))) {
        for (JSONObject member : Json.objects(share.optJSONArray("consumers"))) {
          if (member.optString("msisdn").equals(me) && provider != account) {
            data.put(entry(store, provider, share, false, Json.arr(usage(provider.optString("msisdn"), member))));
          }
        }
      }
    }
    return Json.obj("data", data);
  }

  private static JSONObject entry(Store store, JSONObject provider, JSONObject share, boolean isProvider, JSONArray usages) {
    String code = share.optString("product");
    JSONObject active = null;
    for (JSONObject a : store.activePackages(provider, System.currentTimeMillis())) {
      if (a.optString("code").equals(code)) {
        active = a;
      }
    }
    JSONObject product = active != null ? store.packageView(provider, active)
        : Store.productView(store.groupOf(code), store.product(code), provider);
    return Json.obj("type", "family-share-usages", "id", provider.optString("msisdn") + "-" + code,
        "attributes", Json.obj("is-provider", isProvider, "max-family-member", share.optInt("max"),
            "shared-product", product, "shared-usages", usages));
  }

  private static JSONObject usage(String provider, JSONObject member) {
    JSONArray thresholds = new JSONArray();
    for (JSONObject t : Json.objects(member.optJSONArray("thresholds"))) {
      thresholds.put(Json.obj("total-usage-amount", t.optInt("amount"), "remaining-usage-amount", t.optInt("remaining"),
          "usage-type", t.optString("usage-type"), "usage-unit", t.optString("usage-unit")));
    }
    return Json.obj("id", provider + "-" + member.optString("msisdn"), "provider-msisdn", provider,
        "usage-msisdn", member.optString("msisdn"), "usage-status", member.optString("status"), "usage-thresholds", thresholds);
  }

  /** POST adds (provider) or accepts (member), PATCH changes thresholds, DELETE removes or leaves. */
  JSONObject change(JSONObject caller, String method, JSONObject body) {
    JSONObject data = body.optJSONObject("data");
    JSONObject meta = data == null ? null : data.optJSONObject("meta");
    JSONObject services = meta == null ? null : meta.optJSONObject("services");
    if (services == null) {
      throw Reply.status(400, 400);
    }
    String code = data.optString("id");
    String me = caller.optString("msisdn");
    String providerNumber = services.optString("a-number").isEmpty() ? me : Store.normalise(services.optString("a-number"));
    String memberNumber = Store.normalise(services.optString("b-number"));
    JSONObject provider = store.account(providerNumber);
    if (provider == null || !me.equals(providerNumber) && !me.equals(memberNumber)) {
      throw Reply.status(403, 406);
    }
    boolean byProvider = me.equals(providerNumber);
    JSONObject share = share(provider, code, "POST".equals(method) && byProvider);
    JSONObject member = null;
    for (JSONObject m : Json.objects(share.optJSONArray("consumers"))) {
      if (m.optString("msisdn").equals(memberNumber)) {
        member = m;
      }
    }
    if ("POST".equals(method) && byProvider && !services.optBoolean("is-confirmed")) {
      if (store.account(memberNumber) == null || memberNumber.equals(providerNumber)) {
        throw Reply.status(403, 417);
      }
      if (member != null) {
        throw Reply.status(403, 201);
      }
      JSONArray consumers = Json.list(share, "consumers");
      if (consumers.length() >= share.optInt("max")) {
        throw Reply.status(403, 429);
      }
      member = Json.obj("msisdn", memberNumber, "status", "pending", "thresholds", new JSONArray());
      setThresholds(provider, share, member, services.optJSONArray("usage-thresholds"));
      consumers.put(member);
      return Json.obj("status", 202);
    }
    if (member == null) {
      throw Reply.status(403, 417);
    }
    switch (method) {
      case "POST":
        // the member accepts
        if (byProvider || !"pending".equals(member.optString("status"))) {
          throw Reply.status(403, 406);
        }
        Json.put(member, "status", "done");
        return Json.obj("status", 200);
      case "PATCH":
        if (!byProvider) {
          throw Reply.status(403, 406);
        }
        setThresholds(provider, share, member, services.optJSONArray("usage-thresholds"));
        return Json.obj("status", 200);
      default:
        JSONObject gone = member;
        Json.removeIf(share.optJSONArray("consumers"), m -> m == gone);
        return Json.obj("status", 200);
    }
  }

  /** The provider's share of that product; a provider with the family package active may start one. */
  private JSONObject share(JSONObject provider, String code, boolean create) {
    for (JSONObject share : Json.objects(provider.optJSONArray("family"))) {
      if (share.optString("product").equals(code)) {
        return share;
      }
    }
    JSONObject product = store.product(code);
    boolean active = false;
    for (JSONObject a : store.activePackages(provider, System.currentTimeMillis())) {
      active |= a.optString("code").equals(code);
    }
    if (!create || product == null || !product.optBoolean("is-family-product") || !active) {
      throw Reply.status(403, 417);
    }
    JSONObject rules = product.optJSONObject("rules");
    JSONObject share = Json.obj("product", code, "max", rules == null ? 3 : rules.optInt("family-max", 3), "consumers", new JSONArray());
    Json.list(provider, "family").put(share);
    return share;
  }

  /**
   * Sets a member's thresholds; together with the other members' they may not exceed what the
   * provider's package can share of each kind.
   */
  private void setThresholds(JSONObject provider, JSONObject share, JSONObject member, JSONArray requested) {
    JSONArray thresholds = new JSONArray();
    JSONObject old = new JSONObject();
    for (JSONObject t : Json.objects(member.optJSONArray("thresholds"))) {
      Json.put(old, t.optString("usage-type"), t);
    }
    for (JSONObject r : Json.objects(requested)) {
      String type = r.optString("usage-type");
      int amount = (int) r.optDouble("free-usage-amount", 0);
      int given = 0;
      for (JSONObject m : Json.objects(share.optJSONArray("consumers"))) {
        for (JSONObject t : Json.objects(m.optJSONArray("thresholds"))) {
          if (m != member && t.optString("usage-type").equals(type)) {
            given += t.optInt("amount");
          }
        }
      }
      if (amount < 0 || given + amount > shareable(provider, share.optString("product"), type)) {
        throw Reply.status(403, 402);
      }
      JSONObject before = old.optJSONObject(type);
      int used = before == null ? 0 : before.optInt("amount") - before.optInt("remaining");
      thresholds.put(Json.obj("usage-type", type, "usage-unit", r.optString("usage-unit", "mb"), "amount", amount,
          "remaining", Math.max(0, amount - used)));
    }
    Json.put(member, "thresholds", thresholds);
  }

  private int shareable(JSONObject provider, String code, String type) {
    int total = 0;
    for (JSONObject a : store.activePackages(provider, System.currentTimeMillis())) {
      if (a.optString("code").equals(code)) {
        for (JSONObject b : Json.objects(a.optJSONArray("balances"))) {
          if (b.optBoolean("is-shareable") && b.optString("bundle-type").equals(type)) {
            total += b.optInt("total-amount");
          }
        }
      }
    }
    return total;
  }
}
