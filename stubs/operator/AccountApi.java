// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The account calls under /api/subscribers/{msisdn} and
 * /api/community/{msisdn}/{destination}: the account with the sections asked for, purchases of
 * every kind, family sharing, invitations, and transfer prices.
 */
final class AccountApi {

  final Store store;
  final OAuth auth;

  AccountApi(Store store, OAuth auth) {
    this.store = store;
    this.auth = auth;
  }

  /** /api/subscribers/{msisdn}[/suffix]?include=… */
  JSONObject subscribers(Call call) {
    String[] parts = call.segments("/api/subscribers/");
    JSONObject account = auth.self(call, parts[0]);
    String suffix = parts.length > 1 ? parts[1] : "";
    switch (suffix + " " + call.method) {
      case " GET":
        return account(account, call.query.getOrDefault("include", ""));
      case "subscription-product POST":
        return purchase(account, call.json());
      case "family-share-usages GET":
        return Family.list(store, account);
      case "family-share-usages POST":
      case "family-share-usages PATCH":
      case "family-share-usages DELETE":
        return new Family(store).change(account, call.method, call.json());
      case "member-get-member POST":
        return invite(account, call.json());
      default:
        throw Reply.status(404, 404);
    }
  }

  // ---- the account ----

  JSONObject account(JSONObject account, String include) {
    List<String> includes = Arrays.asList(include.split(","));
    long now = System.currentTimeMillis();
    JSONObject attributes = Json.without(account, "connected-products", "subscription-history", "flexy-history", "bills",
        "family", "rbt", "bipsms", "mgm", "campaigns", "informations", "loans", "notification-tokens", "pin2", "flexy-pin",
        "puk", "puk-identity", "owner", "line-status", "barred", "scratch-failures", "subscription-type");
    JSONArray included = new JSONArray();
    for (JSONObject group : Json.objects(store.data.optJSONArray("catalogue"))) {
      String name = group.optString("include");
      if (includes.contains(name) && Store.groupOpenTo(group, account)) {
        JSONObject entry = Store.groupView(group, account);
        Json.put(entry, "type", name);
        included.put(entry);
      }
    }
    if (includes.contains("connected-products")) {
      JSONArray products = new JSONArray();
      for (JSONObject active : store.activePackages(account, now)) {
        products.put(store.packageView(account, active));
      }
      included.put(Json.obj("type", "connected-products", "id", account.optString("msisdn"),
          "attributes", Json.obj("products", products)));
    }
    if (includes.contains("subscription-history")) {
      int n = 0;
      for (JSONObject entry : Json.objects(account.optJSONArray("subscription-history"))) {
        included.put(Json.obj("type", "subscription-history", "id", String.valueOf(++n), "attributes", entry));
      }
    }
    if (includes.contains("subscription-types")) {
      JSONObject type = subscriptionType(account.optString("subscription-type"));
      if (type != null) {
        included.put(Json.obj("type", "subscription-types", "id", type.optString("code"), "attributes", type));
      }
    }
    if (includes.contains("bill-info")) {
      for (JSONObject bill : Json.objects(account.optJSONArray("bills"))) {
        included.put(Json.obj("type", "bill-info", "id", bill.optString("id"), "attributes", Json.without(bill, "id")));
      }
    }
    if (includes.contains("supplementary-informations")) {
      List<String> visible = Json.strings(account.optJSONArray("informations"));
      for (JSONObject section : Json.objects(store.data.optJSONArray("informations"))) {
        if (visible.contains(section.optString("id"))) {
          included.put(Json.obj("type", "supplementary-informations", "id", section.optString("id"),
              "attributes", Json.without(section, "id")));
        }
      }
    }
    if (includes.contains("flexy-history")) {
      for (JSONObject entry : Json.objects(account.optJSONArray("flexy-history"))) {
        included.put(Json.obj("type", "flexy-history", "id", entry.optString("id"), "attributes", Json.without(entry, "id")));
      }
    }
    if (includes.contains("available-services")) {
      JSONObject campaigns = account.optJSONObject("campaigns");
      for (JSONObject campaign : Json.objects(store.data.optJSONArray("campaigns"))) {
        JSONObject mine = campaigns == null ? null : campaigns.optJSONObject(campaign.optString("id"));
        JSONObject attributes2 = Json.without(campaign, "id");
        Json.put(attributes2, "is-eligible", mine != null && mine.optBoolean("eligible"));
        included.put(Json.obj("type", "available-services", "id", campaign.optString("id"), "attributes", attributes2));
      }
    }
    return Json.obj("data", Json.obj("type", "subscribers", "id", account.optString("msisdn"), "attributes", attributes),
        "included", included);
  }

  JSONObject subscriptionType(String code) {
    for (JSONObject type : Json.objects(store.data.optJSONArray("subscription-types"))) {
      if (type.optString("code").equals(code)) {
        return type;
      }
    }
    return null;
  }

  // ---- purchases ----

  /** Every purchase: offers, loans, transfers of credit or data, scratch cards, game prizes. */
  JSONObject purchase(JSONObject account, JSONObject body) {
    JSONObject data = body.optJSONObject("data");
    if (data == null) {
      throw Reply.status(400, 400);
    }
    String code = data.optString("id");
    JSONObject meta = data.optJSONObject("meta");
    JSONObject services = meta == null ? new JSONObject() : meta.optJSONObject("services");
    services = services == null ? new JSONObject() : services;
    String service = services.optString("id");
    long now = System.currentTimeMillis();
    if ("ScratchCard".equals(service) || services.has("scratch-code")) {
      return scratch(account, services.optString("scratch-code"), now);
    }
    if ("SharedCredit".equals(service)) {
      return sendCredit(account, services, now);
    }
    if ("DataShared".equals(service)) {
      return sendData(account, code, services, now);
    }
    if ("GIFTWALKWIN".equals(code) || "WALKWIN".equals(service)) {
      return walkPrize(account, services, now);
    }
    if ("GIFTSCANWIN".equals(code) || "SCANWIN".equals(service)) {
      return scanPrize(account, services, now);
    }
    return buy(account, code, now);
  }

  private JSONObject buy(JSONObject account, String code, long now) {
    JSONObject group = store.groupOf(code);
    JSONObject product = store.product(code);
    if (product == null || !Store.eligible(group, product, account) || !group.has("include")) {
      throw Reply.status(403, 406);
    }
    if ("loan".equals(group.optString("category"))) {
      return loan(account, product, now);
    }
    if ("flexy".equals(group.optString("category"))) {
      // transfer products are bought for another number only
      throw Reply.status(403, 406);
    }
    int cost = Store.cost(product);
    store.debit(account, cost);
    store.activate(account, product, now);
    store.addHistory(account, product, cost, now);
    return Json.obj("status", 200);
  }

  /** A credit advance: the money bundle is credited and owed (with the fee) until the next top-up. */
  private JSONObject loan(JSONObject account, JSONObject product, long now) {
    JSONArray loans = Json.list(account, "loans");
    if (loans.length() > 0) {
      throw Reply.status(403, 429);
    }
    int amount = 0;
    for (JSONObject bundle : Json.objects(product.optJSONArray("bundles"))) {
      if ("money".equals(bundle.optString("usage-type"))) {
        amount += bundle.optInt("free-usage-amount");
      }
    }
    store.credit(account, amount);
    loans.put(Json.obj("code", product.optString("code"), "amount", amount + Store.cost(product), "granted-at", Store.ts(now)));
    store.addHistory(account, product, 0, now);
    return Json.obj("status", 200);
  }

  /** Flexy: credit from the caller to another number, with the transfer PIN. */
  private JSONObject sendCredit(JSONObject account, JSONObject services, long now) {
    if (!account.optBoolean("is-flexy-eligible")) {
      throw Reply.status(403, 406);
    }
    if (!account.optString("flexy-pin").equals(services.optString("pin-code"))) {
      throw Reply.status(403, 412);
    }
    int amount = number(services.optString("amount"));
    String receiver = Store.normalise(services.optString("b-number"));
    if (amount <= 0 || receiver.isEmpty() || receiver.equals(account.optString("msisdn"))) {
      throw Reply.status(403, 417);
    }
    int fee = store.setting("flexy-fee", 10);
    store.debit(account, amount + fee);
    JSONObject other = store.account(receiver);
    if (other != null) {
      store.credit(other, amount);
    }
    store.addTransfer(account, receiver, "money", amount, "da", fee, label("Flexy", "فليكسي", "Flexy"), now);
    return Json.obj("status", 200);
  }

  /** Data from the caller to another number, at the price the destination gets. */
  private JSONObject sendData(JSONObject account, String code, JSONObject services, long now) {
    JSONObject group = store.groupOf(code);
    JSONObject product = store.product(code);
    String receiver = Store.normalise(services.optString("b-number"));
    if (product == null || !"flexy".equals(group.optString("category")) || !Store.groupOpenTo(group, account)
        || receiver.isEmpty() || receiver.equals(account.optString("msisdn"))) {
      throw Reply.status(403, 417);
    }
    JSONObject other = store.account(receiver);
    int price = price(product, other != null);
    int amount = number(services.optString("amount"));
    if (amount <= 0) {
      amount = dataAmount(product);
    }
    store.debit(account, price);
    if (other != null) {
      store.addAllowance(other, product, "data", "mb", amount, now);
    }
    store.addTransfer(account, receiver, "data", amount, "mb", price, product.opt("name"), now);
    return Json.obj("status", 200);
  }

  /** A scratch card: its amount is credited once, and the card is then used. */
  private JSONObject scratch(JSONObject account, String code, long now) {
    int failures = account.optInt("scratch-failures");
    if (failures >= store.setting("scratch-max-failures", 5)) {
      throw Reply.status(403, 429);
    }
    JSONObject card = null;
    for (JSONObject c : Json.objects(store.data.optJSONArray("scratch-cards"))) {
      if (c.optString("code").equals(code)) {
        card = c;
      }
    }
    if (card == null) {
      Json.put(account, "scratch-failures", failures + 1);
      throw Reply.status(403, 417);
    }
    if ("used".equals(card.optString("state"))) {
      throw Reply.status(403, 201);
    }
    if ("stolen".equals(card.optString("state"))) {
      throw Reply.status(403, 208);
    }
    int amount = card.optInt("amount");
    store.credit(account, amount);
    Json.put(card, "state", "used");
    Json.put(card, "used-by", account.optString("msisdn"));
    Json.put(card, "used-at", Store.ts(now));
    Json.put(account, "scratch-failures", 0);
    store.settleLoans(account);
    store.addTransfer(account, account.optString("msisdn"), "scratch", amount, "da", 0, label("Carte de recharge", "بطاقة تعبئة", "Scratch card"), now);
    String message = Json.obj("data", Json.obj("type", "scratch-cards", "attributes",
        Json.obj("card-amount", amount * 100, "balance", store.balance(account)))).toString();
    return Json.obj("status", 200, "message", message);
  }

  /** Step-walk prize: the tier's package, free, once a day, when the steps reach it. */
  private JSONObject walkPrize(JSONObject account, JSONObject services, long now) {
    JSONObject mine = campaign(account, "WALKWIN");
    JSONObject tier = null;
    for (JSONObject t : Json.objects(campaignDefinition("WALKWIN").optJSONArray("params"))) {
      if (t.optString("package-id").equals(services.optString("code"))) {
        tier = t;
      }
    }
    if (mine == null || !mine.optBoolean("eligible") || tier == null || services.optInt("steps") < tier.optInt("steps")) {
      throw Reply.status(403, 406);
    }
    String today = store.today().toString();
    JSONArray claimed = Json.list(mine, "claimed");
    for (JSONObject c : Json.objects(claimed)) {
      if (today.equals(c.optString("day")) && c.optInt("level") == tier.optInt("level")) {
        throw Reply.status(403, 429);
      }
    }
    grant(account, tier.optString("package-id"), now);
    claimed.put(Json.obj("day", today, "level", tier.optInt("level"), "steps", services.optInt("steps")));
    return Json.obj("status", 200);
  }

  /** QR-code prize: an unused code's package, free. */
  private JSONObject scanPrize(JSONObject account, JSONObject services, long now) {
    JSONObject mine = campaign(account, "SCANWIN");
    if (mine == null || !mine.optBoolean("eligible")) {
      throw Reply.status(403, 406);
    }
    for (JSONObject qr : Json.objects(store.data.optJSONArray("qr-codes"))) {
      if (qr.optString("code").equals(services.optString("code"))) {
        if (qr.has("used-by")) {
          throw Reply.status(403, 201);
        }
        grant(account, qr.optString("product"), now);
        Json.put(qr, "used-by", account.optString("msisdn"));
        return Json.obj("status", 200);
      }
    }
    throw Reply.status(403, 417);
  }

  private void grant(JSONObject account, String code, long now) {
    JSONObject product = store.product(code);
    if (product == null) {
      throw Reply.status(403, 417);
    }
    store.activate(account, product, now);
    store.addHistory(account, product, 0, now);
  }

  private JSONObject campaign(JSONObject account, String id) {
    JSONObject campaigns = account.optJSONObject("campaigns");
    return campaigns == null ? null : campaigns.optJSONObject(id);
  }

  private JSONObject campaignDefinition(String id) {
    for (JSONObject c : Json.objects(store.data.optJSONArray("campaigns"))) {
      if (c.optString("id").equals(id)) {
        return c;
      }
    }
    return new JSONObject();
  }

  // ---- invitations ----

  /** Member-get-member: invites a number that is not a customer yet, up to the account's limit. */
  JSONObject invite(JSONObject account, JSONObject body) {
    JSONObject data = body.optJSONObject("data");
    JSONObject meta = data == null ? null : data.optJSONObject("meta");
    JSONObject services = meta == null ? null : meta.optJSONObject("services");
    String friend = Store.normalise(services == null ? "" : services.optString("b-number"));
    JSONObject mgm = Json.child(account, "mgm");
    JSONArray invited = Json.list(mgm, "invited");
    int code;
    if (friend.isEmpty()) {
      code = 400;
    } else if (store.account(friend) != null || Json.contains(invited, friend)) {
      code = 409;
    } else if (invited.length() >= mgm.optInt("max", 5)) {
      code = 429;
    } else {
      invited.put(friend);
      code = 200;
    }
    return Json.obj("status", 200, "body", Json.obj("code", code).toString());
  }

  // ---- transfer prices ----

  /** /api/community/{msisdn}/{destination}: the transfer products at the destination's price. */
  JSONObject community(Call call) {
    String[] parts = call.segments("/api/community/");
    JSONObject account = auth.self(call, parts[0]);
    boolean onNet = parts.length > 1 && store.account(parts[1]) != null;
    JSONArray products = new JSONArray();
    for (JSONObject group : Json.objects(store.data.optJSONArray("catalogue"))) {
      if ("flexy".equals(group.optString("category")) && Store.groupOpenTo(group, account)) {
        for (JSONObject p : Json.objects(group.optJSONArray("products"))) {
          JSONObject view = Store.productView(group, p, account);
          Json.put(view, "price", String.valueOf(price(p, onNet)));
          products.put(view);
        }
      }
    }
    return Json.obj("data", Json.obj("type", "community", "id", parts.length > 1 ? Store.normalise(parts[1]) : "",
        "attributes", Json.obj("products", products)));
  }

  /** A transfer product's price: the community price towards this operator's own numbers. */
  static int price(JSONObject product, boolean onNet) {
    JSONObject rules = product.optJSONObject("rules");
    if (onNet && rules != null && rules.has("community-price")) {
      return number(rules.optString("community-price"));
    }
    return Store.cost(product);
  }

  static int dataAmount(JSONObject product) {
    int amount = 0;
    for (JSONObject bundle : Json.objects(product.optJSONArray("bundles"))) {
      if ("data".equals(bundle.optString("usage-type"))) {
        amount += bundle.optInt("free-usage-amount");
      }
    }
    return amount;
  }

  static int number(String text) {
    try {
      return (int) Double.parseDouble(text.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  static JSONObject label(String fr, String ar, String en) {
    return Json.obj("text", Json.obj("fr", fr, "ar", ar, "en", en));
  }
}
