// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The other operator calls: Ramadan extras, web settings pages, e-payment
 * orders with their payment page, push-token registration, and the upload of analytics events.
 */
final class MiscApi {

  final Store store;
  final OAuth auth;

  MiscApi(Store store, OAuth auth) {
    this.store = store;
    this.auth = auth;
  }

  /** Prayer times by department, recipes, sayings. */
  JSONObject extras(Call call) {
    auth.caller(call);
    return Json.obj("response", store.data.optJSONArray("extras"));
  }

  /** The page behind an info item of type url_local_setting, for the caller's number. */
  JSONObject settings(Call call) {
    String id = call.segments("/api/settings/")[0];
    String caller = auth.caller(call);
    JSONObject item = findItem(store.data.optJSONArray("informations"), id);
    if (item == null || !"url_local_setting".equals(item.optString("type"))) {
      throw Reply.status(404, 404);
    }
    JSONObject value = item.optJSONObject("value");
    JSONObject text = value == null ? null : value.optJSONObject("text");
    String url = text == null ? "" : text.optString("fr");
    return Json.obj("id", id, "title", item.opt("name"), "url", url + (url.contains("?") ? "&" : "?") + "msisdn=" + caller);
  }

  private static JSONObject findItem(JSONArray items, String id) {
    for (JSONObject item : Json.objects(items)) {
      if (id.equals(item.optString("id"))) {
        return item;
      }
      JSONObject found = findItem(item.optJSONArray("informations"), id);
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  /** A pending payment order and the address of its payment page. */
  JSONObject payment(Call call) {
    JSONObject account = auth.self(call, call.segments("/api/payments/")[0]);
    JSONObject data = call.json().optJSONObject("data");
    JSONObject a = data == null ? null : data.optJSONObject("attributes");
    if (a == null || !"order-payment".equals(data.optString("type"))) {
      throw Reply.status(400, 400);
    }
    int amount = (int) a.optDouble("amount", 0);
    String type = a.optString("payment-type");
    if (amount < 50 || amount > 9900 || !"DZD".equals(a.optString("currency"))) {
      throw Reply.status(403, 417);
    }
    if ("INVOICE".equals(type) && !a.optString("invoice-id").isEmpty()) {
      // a bill named by its number; with none named, the amount goes to the unpaid bills
      JSONObject bill = bill(account, a.optString("invoice-id"));
      if (bill == null || !"unpaid".equals(bill.optString("payment-status"))) {
        throw Reply.status(403, 417);
      }
    } else if (!"RECHARGE".equals(type) && !"INVOICE".equals(type)) {
      throw Reply.status(403, 417);
    }
    String id = store.newId("ORD");
    JSONObject order = Json.obj("order-id", id, "msisdn", account.optString("msisdn"), "payment-type", type,
        "payment-service", a.optString("payment-service"), "card-type", a.optString("card-type"),
        "invoice-id", a.optString("invoice-id"), "amount", amount, "state", "pending", "created-at", Store.ts(System.currentTimeMillis()));
    Json.list(store.data, "orders").put(order);
    return Json.obj("order-id", id, "form-url", "https://selfcare.example/payments/" + id, "state", "pending");
  }

  private static JSONObject bill(JSONObject account, String id) {
    for (JSONObject bill : Json.objects(account.optJSONArray("bills"))) {
      if (bill.optString("id").equals(id)) {
        return bill;
      }
    }
    return null;
  }

  /**
   * The payment page of an order (GET) and its confirmation (POST): a recharge credits the
   * amount, an invoice payment lowers what is owed and marks the invoice paid when nothing is left.
   */
  void paymentPage(Call call) throws java.io.IOException {
    String id = call.segments("/payments/")[0];
    JSONObject order = null;
    for (JSONObject o : Json.objects(store.data.optJSONArray("orders"))) {
      if (o.optString("order-id").equals(id)) {
        order = o;
      }
    }
    String html;
    int status = 200;
    if (order == null) {
      status = 404;
      html = "<p>Unknown order.</p>";
    } else if ("POST".equals(call.method) && "pending".equals(order.optString("state"))) {
      JSONObject account = store.account(order.optString("msisdn"));
      int amount = order.optInt("amount");
      if ("RECHARGE".equals(order.optString("payment-type"))) {
        store.credit(account, amount);
        store.settleLoans(account);
      } else {
        // the bill named, or else the unpaid bills, oldest first
        String named = order.optString("invoice-id");
        List<JSONObject> bills = new ArrayList<>();
        for (JSONObject bill : Json.objects(account.optJSONArray("bills"))) {
          if (named.isEmpty() ? "unpaid".equals(bill.optString("payment-status")) : bill.optString("id").equals(named)) {
            bills.add(bill);
          }
        }
        bills.sort(Comparator.comparing(bill -> bill.optString("due-date")));
        int left = amount;
        for (JSONObject bill : bills) {
          int paid = Math.min(bill.optInt("total"), bill.optInt("payment-amount") + left);
          left -= paid - bill.optInt("payment-amount");
          Json.put(bill, "payment-amount", paid);
          if (paid >= bill.optInt("total")) {
            Json.put(bill, "payment-status", "paid");
          }
        }
      }
      Json.put(order, "state", "paid");
      html = "<p>Payment " + id + " accepted: " + amount + " DZD.</p>";
    } else if ("pending".equals(order.optString("state"))) {
      html = "<p>" + order.optString("card-type") + " payment of " + order.optInt("amount") + " DZD for "
          + order.optString("msisdn") + "</p><form method=\"post\"><input name=\"card\" placeholder=\"Card number\">"
          + "<button type=\"submit\">Pay</button></form>";
    } else {
      html = "<p>Order " + id + " is " + order.optString("state") + ".</p>";
    }
    call.send(status, "text/html; charset=utf-8",
        ("<!doctype html><html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
  }

  /** POST adds, DELETE removes: the push tokens of the number. */
  JSONObject notifications(Call call) {
    JSONObject account = auth.self(call, call.segments("/api/notifications/")[0]);
    JSONArray tokens = Json.list(account, "notification-tokens");
    if ("DELETE".equals(call.method)) {
      String token = call.query.get("token");
      int removed = Json.removeIf(tokens, t -> t.optString("token").equals(token));
      return Json.obj("code", removed > 0 ? 200 : 404);
    }
    if (!"POST".equals(call.method)) {
      throw Reply.status(404, 404);
    }
    JSONObject body = call.json();
    String token = body.optString("token");
    if (token.isEmpty()) {
      return Json.obj("code", 400);
    }
    String old = body.optString("old_token");
    if (!old.isEmpty()) {
      Json.removeIf(tokens, t -> t.optString("token").equals(old));
    }
    for (JSONObject t : Json.objects(tokens)) {
      if (t.optString("token").equals(token)) {
        return Json.obj("code", 409);
      }
    }
    tokens.put(Json.obj("token", token, "os", body.optString("os"), "app_version", body.optInt("app_version"),
        "registered-at", Store.ts(System.currentTimeMillis())));
    return Json.obj("code", 200);
  }

  /** A batch of analytics events, kept in the order received. */
  JSONObject events(Call call) {
    JSONObject account = auth.self(call, call.segments("/api/events/")[0]);
    JSONObject batch = call.json();
    if (!(batch.opt("events") instanceof JSONArray)) {
      throw Reply.status(400, 400);
    }
    store.events.put(Json.obj("msisdn", account.optString("msisdn"), "received-at", Store.ts(System.currentTimeMillis()),
        "batch", batch));
    return Json.obj("status", "done", "received", batch.optJSONArray("events").length());
  }
}
