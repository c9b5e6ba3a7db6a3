/*
 * Client for a remote HTTPS API that signs a mobile subscriber in and then reads and changes their
 * account. verifyOtp and refreshToken post form-encoded token requests and store the access token,
 * refresh token, token type, expiry and mobile number in app preferences. Every other call reads
 * those back to build an "Authorization: <type> <token>" header and a URL. All requests go through
 * executeRequest, which returns the body stream on HTTP 200, turns other statuses into exceptions,
 * and on 401 can refresh the token and resend once. parseJson turns a stream into a JSONObject and
 * clears the busy flag that executeRequest sets.
 */
package app.api;

import app.model.Campaign;
import app.model.DateComparator;
import app.model.InvoiceDateComparator;
import app.model.InfoItem;
import app.model.Invoice;
import app.model.LocalizedText;
import app.model.Message;
import app.model.OrderComparator;
import app.model.PlanInfo;
import app.model.Product;
import app.model.Offer;
import app.model.ProductGroup;
import app.model.CategoryComparator;
import app.model.Subscription;
import app.model.Summary;
import app.model.Tier;
import app.model.Transaction;
import app.model.TransactionDateComparator;
import app.model.Usage;
import app.model.UserData;
import app.model.ValueComparator;
import app.model.subscription.NameOrder;
import app.model.subscription.ServiceGroup;
import app.model.subscription.ServiceInfo;
import app.model.subscription.UsageEntry;
import app.model.subscription.UsageTypeOrder;
import app.error.ApiException;
import app.error.DataException;
import app.error.ServiceException;
import app.util.text.DateUtils;

import base.util.AppUtils;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.Constants;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used as a shared instance through getInstance. Apart from that static reference, its only state
 * is busy. Everything else a call needs, such as the mobile number and tokens, is read from app
 * preferences on each call, so whatever verifyOtp or refreshToken last stored is what the next
 * request sends.
 */
public class ApiClient {
    /**
     * Created on the first getInstance call and kept for the life of the process. It is public, so
     * code outside this class can also read or replace it.
     */
    public static ApiClient instance;
    /**
     * Set to true at the start of every executeRequest and back to false only at the end of a
     * successful parseJson. A stream returned by openStream that is never passed to parseJson
     * therefore leaves busy true. So does a read that fails with IOException before the end of the
     * body.
     */
    public boolean busy = false;

    /**
     * Lazily creates the instance on first use. Later calls return the same object for as long as
     * the static field is not replaced.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Exchanges a mobile number and one-time code for tokens using the mobile grant at the token
     * endpoint. Returns true only when the response holds both access_token and refresh_token. Any
     * non-200 status makes executeRequest throw instead of returning false.
     */
    public boolean verifyOtp(final String mobile, final String code) throws Exception {
        Map<String, String> headers;
        Map<String, String> params;

        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        params = new HashMap<String, String>();
        params.put("grant_type", Constants.getInstance().getMobileGrant());
        params.put("client_secret", Constants.getInstance().getSecret());
        params.put("client_id", Constants.getInstance().getClient());
        params.put("scope", Constants.getInstance().getOpenId());
        params.put("mobileNumber" , mobile);
        params.put("otp", code);
        // retry is false because there is no token to refresh yet. Since params is not empty,
        // executeRequest writes them as a form query string and ignores the empty data argument.
        // The read timeout is 30 seconds.
        InputStream inputStream = executeRequest(Constants.getInstance().getToken(), 30000, "POST", "", params, headers, false);
        boolean success = false;
        if (inputStream != null) {
            success = true;
            JSONObject object = parseJson(inputStream);
            // access_token and refresh_token are each required for success, but a missing one does
            // not stop the other fields from being saved. For example, a response with
            // access_token and token_type but no refresh_token saves both of those and returns
            // false, and the mobile number is not stored.
            if (object.has("access_token")) {
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "access_token", object.getString("access_token"));
            } else {
                success = false;
            }
            if (object.has("refresh_token")) {
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "refresh_token", object.getString("refresh_token"));
            } else {
                success = false;
            }
            if (object.has("token_type")) {
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "token_type", object.getString("token_type"));
            }
            if (object.has("expires_in")) {
                // expires_in is stored as the int the server sent, not as an absolute time.
                // Nothing in this class reads it back.
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "expires_in", object.getInt("expires_in"));
            }
            // The mobile number is saved only after both tokens arrived. Most later calls read
            // this preference for their URL or body, and several throw error_unauthorized when it
            // is absent.
            if(success){
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "mobileNumber", mobile);
            }
        }
        return success;
    }
    /**
     * Asks the registration endpoint to start verification for a number, using the OTP scope
     * instead of the OpenID one. Success needs both an HTTP 200 and a body whose "status" is the
     * integer 200. A string "200" counts as failure, and a body without "status" makes
     * JSONObject.get throw JSONException.
     */
    public boolean registerNumber(final String mobile) throws Exception {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        Map<String, String> params;

        params = new HashMap<String, String>();
        params.put("msisdn", mobile);
        params.put("client_id", Constants.getInstance().getClient());
        params.put("scope", Constants.getInstance().getOtpId());
        // Sent without retry, since no token exists yet. A non-200 HTTP status throws from
        // executeRequest rather than returning false.
        InputStream inputStream = executeRequest(Constants.getInstance().getRegistration(), 30000, "POST", "", params, headers, false);
        boolean success = false;
        if (inputStream != null) {
            JSONObject object = parseJson(inputStream);
            if (object.get("status") instanceof Integer && object.getInt("status") == HttpsURLConnection.HTTP_OK) {
                success = true;
            }
        }
        return success;
    }
    /**
     * Authorized GET to any caller-supplied URL that hands back the raw body stream instead of
     * parsing it. The caller owns the stream and must close it. busy stays true unless the stream
     * is later passed to parseJson.
     */
    public InputStream openStream(final String url, int timeout) throws Exception
    {
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        // When either preference is missing, String.format prints "null" for it. The server then
        // sees a header such as "null null", gets a 401, and the retry path starts.
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        Map<String, String> params;
        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(url, timeout, "GET", "", params, headers, true);
        return inputStream;
    }
    /**
     * Trades the stored refresh token for a new token pair and saves it. Returns the new access
     * token, or null when the response lacks access_token or refresh_token. A non-200 reply throws
     * from executeRequest instead of returning null.
     */
    public String refreshToken() throws Exception{
        Map<String, String> headers;
        Map<String, String> params;
        String storedRefreshToken = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "refresh_token");
        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        params = new HashMap<String, String>();
        // A missing stored refresh token is sent as an empty value rather than the text "null".
        // The server then rejects it, and executeRequest throws for that status.
        params.put("refresh_token", storedRefreshToken == null ? "" : storedRefreshToken);
        params.put("grant_type", Constants.getInstance().getRefreshGrant());
        params.put("client_secret", Constants.getInstance().getSecret());
        params.put("client_id", Constants.getInstance().getClient());
        params.put("scope", Constants.getInstance().getOpenId());
        // retry must stay false. executeRequest calls refreshToken from its 401 branch, so
        // retrying here would let a rejected refresh call itself again. With false, a 401 on the
        // refresh ends in ApiException(error_unauthorized), which propagates out of the outer
        // request's retry branch.
        InputStream inputStream = executeRequest(Constants.getInstance().getToken(), 10000, "POST", "", params, headers, false);
        String accessToken = null;
        if (inputStream != null) {
            JSONObject object = parseJson(inputStream);
            if (object.has("access_token")) {
                accessToken = object.getString("access_token");
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "access_token", accessToken);
            } else {
                accessToken = null;
            }
            if (object.has("refresh_token")) {
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "refresh_token", object.getString("refresh_token"));
            } else {
                // The new access token was already saved above, so even when this branch makes the
                // method return null, the stored access token has changed.
                accessToken = null;
            }
            if (object.has("token_type")) {
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "token_type", object.getString("token_type"));
            }
            if (object.has("expires_in")) {
                AppUtils.savePreference(AppDelegate.instance.getApplicationContext(), "expires_in", object.getInt("expires_in"));
            }
        }
        return accessToken;
    }
    /**
     * Looks up a PUK code for msisdn. The query "<msisdn>?type=puk&code=<pukCode>" is placed into
     * the customer-care URL template. Both values are inserted as given, without URL encoding.
     * Returns the parsed body, or null if no stream came back.
     */
    public JSONObject getPuk(final String msisdn,final String pukCode, int timeout) throws Exception

    {
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));

        String query = String.format("%s?type=%s&code=%s", msisdn, "puk", pukCode);
        String url = String.format(Constants.getInstance().getCustomerCare(), query);
        Map<String, String> params;
        params = new HashMap<String, String>();
        // data is null here, which is acceptable only because executeRequest skips writing a body
        // for "GET".
        InputStream inputStream = executeRequest(url, timeout, "GET", null, params, headers, true);
        if (inputStream != null) {
            JSONObject object = parseJson(inputStream);
            return object;
        }
        return null;
    }

    /**
     * Reads the migrations available for the stored mobile number through the customer-care URL
     * with "?type=migrations". Returns the parsed JSON or null. Non-200 statuses surface as the
     * exceptions executeRequest throws.
     */
    public JSONObject getMigrations(int timeout) throws Exception

    {
        // No null check on mobile is done here, unlike getServices; a missing number ends up as
        // "null" in the path.
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));

        String query = String.format("%s?type=%s", mobile, "migrations");
        String url = String.format(Constants.getInstance().getCustomerCare(), query);
        Map<String, String> params;
        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(url, timeout, "GET", null, params, headers, true);
        if (inputStream != null) {
            JSONObject object = parseJson(inputStream);
            return object;
        }
        return null;
    }

    /**
     * Posts a customer-care action for msisdn with a JSON body such as
     * {"type":"t","code":"c","owner":"<stored mobile>"}. The target number goes into the URL,
     * while the signed-in number is sent as owner, so the two can differ.
     */
    public JSONObject sendCareRequest(final String msisdn, final String type, final String code, int timeout)   throws Exception
    {
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));

        JSONObject object = new JSONObject();
        object.put("type", type);
        object.put("code", code);
        object.put("owner", mobile);

        String query = String.format("%s", msisdn);
        String url = String.format(Constants.getInstance().getCustomerCare(), query);
        Map<String, String> params;
        params = new HashMap<String, String>();
        // params is empty, so executeRequest writes the JSON string as the request body instead of
        // a form query string.
        InputStream inputStream = executeRequest(url, timeout, "POST", object.toString(), params, headers, true);
        if (inputStream != null) {
            object = parseJson(inputStream);
            return object;
        }
        return null;
    }
    /**
     * Sends a customer-care request of type "bipsms" for the stored number. Message fields are
     * mapped by position: title is the msisdn, body the SubscriberTypeId, code the option id, link
     * the bNumber and priority the channel.
     */
    public JSONObject sendBipSms(final Message message, int timeout)   throws Exception
    {
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));

        JSONObject object = new JSONObject();
        object.put("type", "bipsms");
        // Overwrites the caller's message.title with the stored mobile number. This changes the
        // Message object the caller passed in, and any value the caller set there is not sent.
        message.title = mobile;

        JSONObject inner = new JSONObject();
        JSONObject subscriber = new JSONObject();
        JSONObject option = new JSONObject();

        subscriber.put("msisdn", message.title);
        subscriber.put("SubscriberTypeId", message.body);
        // With org.json, put with a null value removes the key, so the request body has no IMSI
        // field at all rather than an explicit null.
        subscriber.put("IMSI", null);
        inner.put("Subscriber", subscriber);

        option.put("id",message.code);
        option.put("bNumber",message.link);
        option.put("channel",message.priority);
        inner.put("Option", option);
        object.put("data", inner);

        // The URL always targets the stored mobile number. No field of the message decides which
        // number the request is addressed to.
        String query = String.format("%s", mobile);
        String url = String.format(Constants.getInstance().getCustomerCare(), query);
        Map<String, String> params;
        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(url, timeout, "POST", object.toString(), params, headers, true);
        if (inputStream != null) {
            object = parseJson(inputStream);
            return object;
        }
        return null;
    }
    /**
     * Fetches the services document as parsed JSON. The URL comes from a fixed constant with no
     * number in it, yet the method still refuses to run without a stored mobile number. Returns
     * null if no stream came back.
     */
    public JSONObject getServices(int timeout) throws Exception{
        Map<String, String> headers;
        Map<String, String> params;
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        if (mobile == null) {
            throw new ApiException(ResultCode.error_unauthorized);
        }
        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(Constants.getInstance().getServices(), timeout, "GET", "", params, headers, true);
        JSONObject object = null;
        if (inputStream != null) {
            object = parseJson(inputStream);
        }
        return object;
    }

    /**
     * Posts {"msisdn": <stored mobile>} to the settings URL formatted with msisdn. The number
     * being updated goes into the URL, and the signed-in number goes into the body.
     */
    public JSONObject updateSettings(final String msisdn, int timeout) throws Exception{
        Map<String, String> headers;
        Map<String, String> params;
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        if (mobile == null) {
            throw new ApiException(ResultCode.error_unauthorized);
        }
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        String url = String.format(Constants.getInstance().getSettings(), msisdn);

        JSONObject object = new JSONObject();
        object.put("msisdn", mobile);

        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(url, timeout, "POST", object.toString(), params, headers, true);
        JSONObject result = null;
        if (inputStream != null) {
            result = parseJson(inputStream);
        }
        return result;
    }

    /**
     * Starts a payment for the stored number. The body is
     * {"data":{"type":"order-payment","attributes":{...}}}, filled from the summary: subtitle is
     * the payment type, icon the card type, note the invoice id and value the amount. summary.icon
     * must be non-null, because equals is called on it. Like sendBipSms, this overwrites
     * summary.title.
     */
    public JSONObject submitPayment(Summary summary, int timeout) throws Exception
    {
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        summary.title = mobile;

        JSONObject object = new JSONObject();
        object.put("type", "order-payment");
        JSONObject inner = new JSONObject();
        inner.put("payment-msisdn", summary.title);
        inner.put("payment-type", summary.subtitle);
        // Putting null removes the key in org.json, so the next line alone decides the value. A
        // card type of exactly "CIB" selects the first service name, and every other card type
        // selects the second.
        inner.put("payment-service", null);
        inner.put("payment-service", (summary.icon.equals("CIB"))?"SATIM":"POSTOFFICE");
        inner.put("card-type", summary.icon);
        String invoiceId = summary.note;
        // A missing invoice id is sent as an empty string, so the field is always present in the
        // body.
        inner.put("invoice-id", invoiceId == null ? "" : invoiceId );
        // The language comes from the app's current setting at call time, not from the account
        // data.
        inner.put("language", AppUtils.getLanguage(AppDelegate.instance.getApplicationContext()));
        inner.put("amount", summary.value);
        inner.put("currency", "DZD");
        object.put("attributes", inner);

        JSONObject wrap = new JSONObject();
        wrap.put("data", object);
        String query = String.format("%s", mobile);
        String url = String.format(Constants.getInstance().getPayment(), query);
        Map<String, String> params;
        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(url, timeout, "POST", wrap.toString(), params, headers, true);
        if (inputStream != null) {
            object = parseJson(inputStream);
            return object;
        }
        return null;
    }
    /**
     * Sends a product action with a caller-chosen HTTP method. The body is
     * {"data":{"id":code,"type":"products","meta":{"services":{...meta}}}}. When meta is null or
     * empty, the whole "meta" object is left out. The read timeout is fixed at 30 seconds. If
     * method is "GET", executeRequest writes no body at all.
     */
    public JSONObject activateProduct(final String code,
                                      final String msisdn, final String method, final Map<String, Object> meta)  throws Exception

    {
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        JSONObject object = new JSONObject();
        object.put("id", code);
        object.put("type", "products");

        JSONObject inner = new JSONObject();
        if(meta != null && meta.size() > 0){
            Set<String> keys = meta.keySet();
            for (String key : keys) {
                inner.put(key, meta.get(key));
            }
            JSONObject extra = new JSONObject();
            extra.put("services", inner);
            object.put("meta", extra);
        }

        JSONObject wrap = new JSONObject();
        wrap.put("data", object);

        // The information template takes the stored mobile number first and a path suffix second.
        // Here msisdn fills the suffix. getAccountInfo passes "" and subscribeProduct passes
        // "/subscription-product" in the same place.
        String url = String.format(Constants.getInstance().getInformation(), mobile, msisdn);
        InputStream inputStream = executeRequest(url, 30000, method, wrap.toString(), new HashMap<String, String>(), headers, true);
        if (inputStream != null) {
            object = parseJson(inputStream);
            return object;
        }
        return null;
    }
    /**
     * Posts a caller-built JSON body to the subscription-product path of the stored number.
     * Returns the parsed response, or null if no stream came back.
     */
    public JSONObject subscribeProduct(
                                       final JSONObject body,int timeout) throws Exception
    {
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        String url = String.format("%s", mobile);
        // This assignment decides the URL actually used; the information template is filled with
        // the stored mobile and the "/subscription-product" suffix.
        url = String.format(Constants.getInstance().getInformation(), mobile, "/subscription-product");

        try {
        InputStream inputStream = executeRequest(url, timeout, "POST", body.toString(), new HashMap<String, String>(), headers, true);
        if (inputStream != null) {
            JSONObject object = parseJson(inputStream);
            return object;
        }
        }
        catch (ApiException ax){
            // Every ApiException, whatever its ResultCode, becomes {"status":403} here. That
            // includes error_unauthorized after a failed token refresh and error_no_balance.
            // DataException, ServiceException, JSON errors and I/O errors are not caught and still
            // propagate.
            return new JSONObject().put("status", 403);
        }
        return null;
    }

    public JSONObject migrateSubscription(final String subscriptionType,int timeout) throws Exception
    {
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        JSONObject object = new JSONObject();
        object.put("type", "migrate");
        object.put("subscriptionType", subscriptionType);
        // The body actually sent is wrap, e.g.
        // {"type":"migrate","subscriptionType":"<subscriptionType>"}, posted to the customer-care
        // URL of the stored mobile number.
        JSONObject wrap = new JSONObject();
        wrap.put("type", "migrate");
        wrap.put("subscriptionType", subscriptionType);
        String query = String.format("%s", mobile);
        String url = String.format(Constants.getInstance().getCustomerCare(), query);
        Map<String, String> params;
        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(url, timeout, "POST", wrap.toString(), params, headers, true);
        if (inputStream != null) {
            object = parseJson(inputStream);
            return object;
        }
        return null;
    }

    /**
     * Lists offers of a given type from the community URL built from the stored mobile and type.
     * Returns null when no stream came back. Returns an empty list when data.attributes.products
     * is missing or not of the expected JSON types. Otherwise it returns the offers built with
     * category none and plan type other.
     */
    public List<Offer> getProducts( final String type, int timeout) throws Exception
    {
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        Map<String, String> headers;
        Map<String, String> params;
        String url;
        if (mobile == null) {
            throw new ApiException(ResultCode.error_unauthorized);
        }
        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        url = String.format(Constants.getInstance().getCommunity(), mobile, type);
        params = new HashMap<String, String>();

        InputStream inputStream = executeRequest(url, timeout, "GET", "", params, headers, true);
        List<Offer> products = null;
        if (inputStream != null) {
            JSONObject object = parseJson(inputStream);
            products = new ArrayList<Offer>();
            if (object.has("data") && object.get("data") instanceof JSONObject) {
                object = object.getJSONObject("data");
                if (object.has("attributes") && object.get("attributes") instanceof JSONObject) {
                    object = object.getJSONObject("attributes");
                    if (object.has("products") && object.get("products") instanceof JSONArray) {
                        products = Offer.listFromJson(object.getJSONArray("products"),  ProductGroup.Category.none, PlanInfo.PlanType.other, true);
                    }
                }
            }
        }
        return products;
    }

    /**
     * Reads the whole stream line by line into a string, then parses it as one JSON object. The
     * stream is closed in finally even when reading fails. busy is cleared only after a full read,
     * so an IOException during reading leaves busy true. A body that is not a JSON object throws
     * JSONException after the stream is closed and busy is cleared. The reader decodes bytes with
     * the platform default charset.
     */
    public JSONObject parseJson(InputStream inputStream) throws IOException, JSONException {
        StringBuilder data = new StringBuilder();

        BufferedReader in = null;
        try {
            in = new BufferedReader(
                    new InputStreamReader(inputStream));
            String inputLine;

            while ((inputLine = in.readLine()) != null) {
                // readLine drops line terminators, so "\n" is put back between lines. This keeps
                // the parsed text equivalent, since JSON treats newlines as whitespace.
                data.append(inputLine).append("\n");
            }
            in.close();
        } finally {
            inputStream.close();
        }
        busy = false;
        JSONObject object = new JSONObject(data.toString());
        return object;
    }

    /**
     * Sends one HTTPS request and returns the response body stream when the status is exactly 200.
     * Every other status ends in an exception. The URL must be https, because the connection is
     * cast to HttpsURLConnection. When retry is true, a 401 with no recognised inner status
     * triggers one token refresh and one resend.
     */
    public InputStream executeRequest(String url, int timeout, String method, String data, Map<String, String> params, Map<String, String> headers, boolean retry) throws Exception
    {
        busy = true;
        HttpsURLConnection connection = (HttpsURLConnection)new URL(url).openConnection();

        // The read timeout comes from the caller, e.g. 30000 ms for login, while connecting is
        // capped at 5 seconds for every call.
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(5000);

        // A null or empty method leaves the connection's default request method in place.
        if (method != null && !method.isEmpty()) {
            connection.setRequestMethod(method);
        }
        Set<String> keys = headers.keySet();
        for(String key : keys){
            connection.setRequestProperty(key, headers.get(key));
        }
        // Every method other than "GET" writes a UTF-8 body. Non-empty params win and are sent as
        // a form query string, as in the token calls; otherwise data is written as-is, as with the
        // JSON calls. For example, verifyOtp sends "grant_type=...&otp=..." while sendCareRequest
        // sends a JSON string.
        if (!"GET".equals(method)) {
            OutputStream out = connection.getOutputStream();
            Writer outwr = new BufferedWriter(new OutputStreamWriter(out,
                    StandardCharsets.UTF_8));
            if (params != null && params.size() > 0) {
                outwr.write(AppUtils.toQueryString(params));
            } else {
                outwr.write(data);
            }
            outwr.flush();
            outwr.close();
            out.close();
        }
        connection.connect();

        // getResponseCode sends the request if needed and blocks until the status line arrives or
        // the read timeout expires.
        int response = connection.getResponseCode();
        // Only 200 is success. A 201 or 204 goes through the error mapping below and, having no
        // case of its own, ends in a plain Exception such as "Error Code:201".
        if (response == HttpURLConnection.HTTP_OK) {
            return connection.getInputStream();
        }
        // The error stream is parsed as JSON, so a non-JSON error body throws JSONException before
        // any status mapping happens. parseJson also closes that stream and clears busy. An empty
        // body (no error stream, or one of length 0) maps like a body without a status.
        InputStream errorStream = connection.getErrorStream();
        JSONObject object = errorStream == null || connection.getContentLength() == 0 ? new JSONObject() : parseJson(errorStream);
        // Servers may nest the details as {"error":{...}}; unwrapping lets every "status" check
        // below read the inner object. For example, an HTTP 403 with {"error":{"status":402}}
        // becomes error_no_balance.
        if (object.has("error") && object.get("error") instanceof JSONObject) {
            object = object.getJSONObject("error");
        }
        // The mapping depends on both the HTTP code and the inner "status" number. The same inner
        // number can mean different things under different HTTP codes: 412 means error_pin_code
        // under both 400 and 403, while 403 inside a 401 means error_not_exist. A non-numeric
        // "status" makes getInt throw JSONException before any mapping.
        switch (response){
            // Under 401, inner statuses 404, 403, 423 and 401 each map to their own result and
            // skip the refresh. Only a 401 with another inner status, or none at all, reaches the
            // refresh attempt.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                if(object.has("status") && object.getInt("status") == 404){
                    throw new ApiException(ResultCode.error_not_exist);
                }
                if(object.has("status") && object.getInt("status") == 403){
                    throw new ApiException(ResultCode.error_not_exist);
                }
                if(object.has("status") && object.getInt("status") == 423){
                    throw new ApiException(ResultCode.error_not_allowed);
                }
                if(object.has("status") && object.getInt("status") == 401){
                    throw new ApiException(ResultCode.error_illegibility);
                }
                // The resend passes retry as false, so a request is refreshed and resent at most
                // once. If refreshToken itself gets a non-200 reply, its own exception propagates
                // from here instead of error_unauthorized.
                if(retry){
                    String token = refreshToken();
                    if(token != null){
                        // headers is the caller's map and is changed in place. The new header uses
                        // the token_type that refreshToken has just saved, and the same url,
                        // method, data and params are sent again.
                        headers.put("Authorization", String.format("%s %s", (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type"),token));
                        return executeRequest(url, timeout, method, data, params, headers, false);
                    }
                }
                throw new ApiException(ResultCode.error_unauthorized);
            // A 400 is a pin error only when the inner status is 412. Any other 400 body,
            // including an empty one, becomes DataException.
            case HttpURLConnection.HTTP_BAD_REQUEST:
                if(object.has("status") && object.getInt("status") == 412){
                    throw new ApiException(ResultCode.error_pin_code);
                }
                throw new DataException();

            // 403 and 503 share one table of inner statuses. For example, a 503 with
            // {"status":429} becomes error_max_reached, and a 503 with an empty body falls through
            // to error_unknown.
            case HttpURLConnection.HTTP_FORBIDDEN:
            case HttpURLConnection.HTTP_UNAVAILABLE:
                if(object.has("status") && object.getInt("status") == 417){
                    throw new ApiException(ResultCode.error_code_invalid);
                }
                if(object.has("status") && object.getInt("status") == 201){
                    throw new ApiException(ResultCode.error_code_used);
                }
                if(object.has("status") && object.getInt("status") == 208){
                    throw new ApiException(ResultCode.error_code_stolen);
                }
                if(object.has("status") && object.getInt("status") == 402){
                    throw new ApiException(ResultCode.error_no_balance);
                }
                if(object.has("status") && object.getInt("status") == 421){
                    throw new ApiException(ResultCode.error_account_blocked   );
                }
                if(object.has("status") && object.getInt("status") == 412){
                    throw new ApiException(ResultCode.error_pin_code);
                }
                if(object.has("status") && object.getInt("status") == 429){
                    throw new ApiException(ResultCode.error_max_reached);
                }
                if(object.has("status") && object.getInt("status") == 406){
                    throw new ApiException(ResultCode.error_unauthorized);
                }
                throw new ApiException(ResultCode.error_unknown );

            // A 404 always becomes ServiceException, whatever the body says. The body has still
            // been parsed above, so a non-JSON 404 body throws JSONException first.
            case HttpURLConnection.HTTP_NOT_FOUND:
                throw new ServiceException();

            // Any other status, e.g. 500, becomes a plain Exception whose message carries the
            // number, as in "Error Code:500".
            default:
                throw new Exception("Error Code:" + response);
        }
    }

    /**
     * Loads the signed-in account and turns its JSON into a UserData. The main "data.attributes"
     * object fills the plan, and each entry of the top-level "included" array adds products,
     * services, history, invoices or campaigns. Returns null when no stream came back or when data
     * or attributes is missing or of the wrong type.
     */
    public UserData getAccountInfo(Object[] extra, int timeout) throws Exception {
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        if (mobile == null) {
            throw new ApiException(ResultCode.error_unauthorized);
        }
        Map<String, String> headers;
        Map<String, String> params;
        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Authorization", String.format("%s %s", tokenType, token));

        StringBuilder builder = new StringBuilder(String.format(Constants.getInstance().getInformation(), mobile, ""));
        // The extra items are joined with commas and appended directly after the information URL,
        // with no separator before the first. For example, {"a","b"} appends "a,b", and a null
        // array appends nothing.
        int count = extra != null ? extra.length : 0;
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "" :  ",");
            builder.append(extra[i]);
        }

        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(builder.toString(), timeout, "GET", "", params, headers, true);
        UserData userData = null;
        if (inputStream != null) {
            JSONObject object = parseJson(inputStream);
            // "included" lives on the top-level response, next to "data"
            JSONObject root = object;
            // none is the category every "included" entry is compared against. Groups with
            // category none, flexy or loan go to services instead of the product list.
            ProductGroup.Category none = ProductGroup.Category.none;
            if (object.has("data") && object.get("data") instanceof JSONObject) {
                object = object.getJSONObject("data");
                if (object.has("attributes") && object.get("attributes") instanceof JSONObject) {
                    userData = new UserData();
                    object = object.getJSONObject("attributes");
                    PlanInfo plan = new PlanInfo();
                    if (object.has("subscription-id") && object.get("subscription-id") instanceof String) {
                        String subscriptionId = object.getString("subscription-id");
                    }
                    // Boolean flags are taken only when the JSON value is a real boolean. A string
                    // "true" is ignored and the default false is used.
                    if (object.has("is-company") && object.get("is-company") instanceof Boolean) {
                        plan.company = object.getBoolean("is-company");
                    } else {
                        plan.company = false;
                    }
                    if (object.has("activation-time") && object.get("activation-time") instanceof String) {
                        String activationTime = object.getString("activation-time");
                    }
                    if (object.has("status") && object.get("status") instanceof String) {
                        String accountStatus = object.getString("status");
                    }
                    if (object.has("language") && object.get("language") instanceof String) {
                        String language = object.getString("language");
                    }
                    // payment-type becomes a PlanType only when it exactly matches a constant
                    // name. Any other spelling or case, or an absent field, gives PlanType.other.
                    // This keeps Enum.valueOf from throwing IllegalArgumentException.
                    if (object.has("payment-type")) {
                        String value = object.getString("payment-type");
                        boolean known = false;
                        for (PlanInfo.PlanType x : PlanInfo.PlanType.values()) {
                            if (x.name().equals(value)) {
                                known = true;
                                break;
                            }
                        }
                        if (known) {
                            // The loop above has already matched the name, so valueOf finds the
                            // constant.
                            plan.type = Enum.valueOf(PlanInfo.PlanType.class, object.getString("payment-type"));
                        } else {
                            plan.type = PlanInfo.PlanType.other;
                        }
                    } else {
                        plan.type = PlanInfo.PlanType.other;
                    }
                    if (object.has("connection-type") && object.get("connection-type") instanceof String) {
                        String connectionType = object.getString("connection-type");
                    }
                    if (object.has("payer-id") && object.get("payer-id") instanceof String) {
                        String payerId = object.getString("payer-id");
                    }
                    if (object.has("money-limit") && object.get("money-limit") instanceof Integer) {
                        int moneyLimit = object.getInt("money-limit");
                    }
                    if (object.has("msisdn") && object.get("msisdn") instanceof String) {
                        // plan.msisdn holds the account's own msisdn. The flexy-history branch
                        // below compares it with "sent-to" to work out the direction of each
                        // transfer.
                        plan.msisdn = object.getString("msisdn");
                    } else {
                        plan.msisdn = "";
                    }
                    if (object.has("email") && object.get("email") instanceof String) {
                        String value = object.getString("email");
                    }
                    if (object.has("account-type") && object.get("account-type") instanceof String) {
                        String value = object.getString("account-type");
                    }
                    if (object.has("date-of-birth") && object.get("date-of-birth") instanceof String) {
                        String value = object.getString("date-of-birth");
                    }
                    if (object.has("is-loyalty-manager") && object.get("is-loyalty-manager") instanceof Boolean) {
                        boolean loyaltyManager = object.getBoolean("is-loyalty-manager");
                    }
                    // Eligibility also defaults to false unless the value is a real boolean.
                    if (object.has("is-flexy-eligible") && object.get("is-flexy-eligible") instanceof Boolean) {
                        plan.flexyEligible = object.getBoolean("is-flexy-eligible");
                    } else {
                        plan.flexyEligible = false;
                    }
                    if (object.has("nationality") && object.get("nationality") instanceof String) {
                        String value = object.getString("nationality");
                    }
                    if (object.has("legal-address") && object.get("legal-address") instanceof JSONObject) {
                        JSONObject address = null;
                        address = object.getJSONObject("legal-address");
                        if (address != null) {
                            if (address.has("city") && address.get("city") instanceof String) {
                                String value = address.getString("city");
                            }
                            if (address.has("street") && address.get("street") instanceof String) {
                                String value = address.getString("street");
                            }
                            if (address.has("country") && address.get("country") instanceof String) {
                                String value = address.getString("country");
                            }
                            if (address.has("postal-code") && address.get("postal-code") instanceof String) {
                                String value = address.getString("postal-code");
                            }
                            if (address.has("street-number") && address.get("street-number") instanceof String) {
                                String value = address.getString("street-number");
                            }
                        }
                    }
                    if (object.has("first-name") && object.get("first-name") instanceof String) {
                        String value = object.getString("first-name");
                    }
                    if (object.has("is-fleet-manager") && object.get("is-fleet-manager") instanceof Boolean) {
                        boolean fleetManager = object.getBoolean("is-fleet-manager");
                    }
                    if (object.has("last-name") && object.get("last-name") instanceof String) {
                        String value = object.getString("last-name");
                    }
                    // The balance is taken only when the JSON number is an Integer. A decimal such
                    // as 12.5 arrives as a Double, so the balance becomes 0.
                    if (object.has("balance") && object.get("balance") instanceof Integer) {
                        plan.balance = object.getInt("balance");
                    } else {
                        plan.balance = 0;
                    }
                    // The plan must be attached before the "included" loop, because the
                    // connected-products and flexy-history branches read it through getPlan().
                    userData.plan = plan;
                    // Entries are dispatched on their "type" string. Unknown types are skipped.
                    if (root.has("included") && root.get("included") instanceof JSONArray) {
                        JSONArray included = root.getJSONArray("included");
                        int includedCount = included.length();
                        // Each element must be a JSON object; getJSONObject throws JSONException
                        // otherwise. The type string is compared with the literal first, so a
                        // missing or non-string "type" just matches no branch.
                        for (int i = 0; i < includedCount; i++) {
                            object = included.getJSONObject(i);
                            if (object.has("type") && "subscription-type-illegibility".equals(object.get("type"))) {
                                ProductGroup group = ProductGroup.fromJson(object);
                                if (group != null) {
                                    // Groups in none, flexy or loan go to services, and all others
                                    // go to the product list. A null result from fromJson is
                                    // dropped.
                                    if(none.equals(group.category) || ProductGroup.Category.flexy.equals(group.category) || ProductGroup.Category.loan.equals(group.category)){
                                        if(userData.services == null){
                                            userData.services = new ArrayList<ProductGroup>();
                                        }
                                        userData.services.add(group);
                                    }else{
                                        userData.addProduct(group);
                                    }
                                }
                            }else if (object.has("type") && "surprise-products".equals(object.get("type"))) {
                                // Unlike the branch above, this one and the shake-products branch
                                // pass fromJson's result straight to addProduct without a null
                                // check.
                                userData.addProduct(ProductGroup.fromJson(object));
                            }else if (object.has("type") && "shake-products".equals(object.get("type"))) {
                                userData.addProduct(ProductGroup.fromJson(object));
                            }else if (object.has("type") && "flash-products".equals(object.get("type"))) {
                                ProductGroup group = ProductGroup.fromJson(object);
                                if(userData.flashProducts == null)
                                    userData.flashProducts = new ArrayList<ProductGroup>();
                                // The list is created even when the entry gives no group, so
                                // flashProducts is non-null once any flash-products entry has been
                                // seen.
                                if(group != null)
                                    userData.flashProducts.add(group);
                            }
                            else if (object.has("type") && "connected-products".equals(object.get("type"))) {
                                // The account's plan type, set above, is passed on to every
                                // connected offer. The category none is used for all of them.
                                PlanInfo.PlanType type = userData.getPlan().getType();
                                List<Offer> list = new ArrayList<Offer>();
                                if (object.has("attributes") && object.get("attributes") instanceof JSONObject) {
                                    JSONObject attributes = object.getJSONObject("attributes");
                                    if (attributes.has("products") && attributes.get("products") instanceof JSONArray) {
                                        list = Offer.listFromJson(attributes.getJSONArray("products"), none, type, true);
                                    }
                                }
                                // The list is created even when an entry has no products. Entries
                                // from several connected-products items are appended together.
                                if(userData.connectedProducts == null)
                                    userData.connectedProducts = new ArrayList<Offer>();
                                userData.connectedProducts.addAll(list);

                            } else if (object.has("type") && "subscription-history".equals(object.get("type"))) {
                                // Each subscription-history entry adds one Subscription. An entry
                                // without attributes is still added, but none of the defaults
                                // below are applied to it.
                                Subscription subscription = new Subscription();
                                if (object.has("attributes") && object.get("attributes") instanceof JSONObject) {
                                    JSONObject attributes = object.getJSONObject("attributes");
                                    if (attributes.has("code") && attributes.get("code") instanceof String) {
                                        subscription.reference = attributes.getString("code");
                                    }else{
                                        subscription.reference = "";
                                    }
                                    if (attributes.has("commercial-name") && attributes.get("commercial-name") instanceof JSONObject) {
                                        subscription.title = LocalizedText.fromJson(attributes.getJSONObject("commercial-name"));
                                    }else{
                                        subscription.title = new LocalizedText();
                                    }
                                    // The price is read with getDouble whatever JSON type it has.
                                    // A number or numeric string works, and any other value throws
                                    // JSONException.
                                    if (attributes.has("price")) {
                                        subscription.amount = attributes.getDouble("price");
                                    }else{
                                        subscription.amount = 0.0f;
                                    }
                                    if (attributes.has("scheduled-at") && attributes.get("scheduled-at") instanceof String) {
                                        // The timestamp must match yyyy-MM-dd'T'HH:mm:ss.SSS'Z',
                                        // with milliseconds and a literal Z.
                                        subscription.date = DateUtils.parseDate(attributes.getString("scheduled-at"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    }else{
                                        subscription.date = null;
                                    }
                                    if (attributes.has("status") && attributes.get("status") instanceof String) {
                                        String status = attributes.getString("status");
                                    }
                                    if (attributes.has("is-eligible") && attributes.get("is-eligible") instanceof Boolean) {
                                        subscription.eligible = attributes.getBoolean("is-eligible");
                                    }else{
                                        subscription.eligible = false;
                                    }
                                    // Category names are checked with isKnown before valueOf, and
                                    // an unknown name falls back to none.
                                    if (attributes.has("category") && ProductGroup.Category.isKnown(attributes.getString("category"))) {
                                        subscription.category = Enum.valueOf(ProductGroup.Category.class,  attributes.getString("category"));
                                    }else{
                                        subscription.category = none;
                                    }
                                }
                                if(userData.subscriptionHistory == null)
                                    userData.subscriptionHistory = new ArrayList<Subscription>();
                                userData.subscriptionHistory.add(subscription);

                            }else if (object.has("type") && "subscription-types".equals(object.get("type"))) {
                                // Each subscription-types entry replaces the plan's
                                // subscriptionType, so when several are present the last one wins.
                                userData.getPlan().subscriptionType = Product.parse(object);
                            }
                            else if (object.has("type") && "bill-info".equals(object.get("type"))) {
                                // Each bill-info entry is parsed into an Invoice, with the entry
                                // id as its number or "" when absent.
                                Invoice invoice = new Invoice();
                                if (object.has("id") && object.get("id") instanceof String) {
                                    invoice.number = object.getString("id");
                                }else{
                                    invoice.number = "";
                                }
                                if (object.has("attributes") && object.get("attributes") instanceof JSONObject) {
                                    JSONObject attributes = object.getJSONObject("attributes");
                                    // payment-status is mapped the same way as the plan type: an
                                    // exact constant name is used, and anything else, or no field,
                                    // gives PaymentStatus.none.
                                    if (attributes.has("payment-status")) {
                                        String value = attributes.getString("payment-status");
                                        boolean known = false;
                                        for (Invoice.PaymentStatus x : Invoice.PaymentStatus.values()) {
                                            if (x.name().equals(value)) {
                                                known = true;
                                                break;
                                            }
                                        }
                                        if (known) {
                                            invoice.status =  Enum.valueOf(Invoice.PaymentStatus.class, attributes.getString("payment-status"));
                                        } else {
                                            invoice.status = Invoice.PaymentStatus.none;
                                        }
                                    } else {
                                        invoice.status = Invoice.PaymentStatus.none;
                                    }
                                    // total and payment-amount count only when they are JSON
                                    // integers. A decimal amount is replaced by 0.0, not
                                    // truncated.
                                    if (attributes.has("total") && attributes.get("total") instanceof Integer) {
                                        invoice.amount = attributes.getDouble("total");
                                    }
                                    else{
                                        invoice.amount = 0.0f;
                                    }
                                    if (attributes.has("total-without-vat") && attributes.get("total-without-vat") instanceof Integer) {
                                        double totalWithoutVat = attributes.getDouble("total-without-vat");
                                    }
                                    if (attributes.has("payment-amount") && attributes.get("payment-amount") instanceof Integer) {
                                        invoice.balance = attributes.getDouble("payment-amount");
                                    }
                                    else{
                                        invoice.balance = 0.0f;
                                    }
                                    // The due date and the billing-period start use plain
                                    // yyyy-MM-dd. The start becomes issuedAt, and a missing value
                                    // leaves null.
                                    if (attributes.has("due-date") && attributes.get("due-date") instanceof String) {
                                        invoice.dueAt = DateUtils.parseDate(attributes.getString("due-date"), "yyyy-MM-dd");
                                    }
                                    else{
                                        invoice.dueAt = null;
                                    }
                                    if (attributes.has("billing-period-from") && attributes.get("billing-period-from") instanceof String) {
                                        invoice.issuedAt = DateUtils.parseDate(attributes.getString("billing-period-from"), "yyyy-MM-dd");
                                    }
                                    else{
                                        invoice.issuedAt = null;
                                    }
                                    if (attributes.has("billing-period-to") && attributes.get("billing-period-to") instanceof String) {
                                        DateUtils.parseDate(attributes.getString("billing-period-to"), "yyyy-MM-dd");
                                    }

                                }
                                if(userData.invoices == null)
                                    userData.invoices = new ArrayList<Invoice>();
                                // Only unpaid invoices are kept. Other invoices are parsed and
                                // then dropped, although invoices is still created.
                                if(Invoice.PaymentStatus.unpaid.equals(invoice.status))
                                    userData.invoices.add(invoice);
                            }
                            else if (object.has("type") && "supplementary-informations".equals(object.get("type"))) {
                                // Every item that InfoItem.parseAll returns is appended to rules.
                                // Several supplementary-informations entries accumulate into one
                                // list.
                                List<InfoItem> list = InfoItem.parseAll(object);
                                if(userData.rules == null)
                                    userData.rules = new ArrayList<InfoItem>();
                                userData.rules.addAll(list);
                            }
                            else if (object.has("type") && "flexy-history".equals(object.get("type"))) {
                                // Each flexy-history entry becomes one Transaction. The account's
                                // own msisdn is read from the plan that was attached before this
                                // loop.
                                String msisdn = userData.getPlan().getMsisdn();
                                Transaction transaction = new Transaction();
                                if (object.has("id") && object.get("id") instanceof String) {
                                    String id = object.getString("id");
                                }

                                if (object.has("attributes") && object.get("attributes") instanceof JSONObject) {
                                    JSONObject attributes = object.getJSONObject("attributes");
                                    if (attributes.has("name") && attributes.get("name") instanceof JSONObject) {
                                        LocalizedText text = LocalizedText.fromJson(attributes.getJSONObject("name"));
                                    }
                                    if (attributes.has("received-from") && attributes.get("received-from") instanceof String) {
                                        transaction.receivedFrom = attributes.getString("received-from");
                                    }else {
                                        transaction.receivedFrom = "";
                                    }
                                    // Direction is in when sent-to equals the account msisdn, and
                                    // out otherwise. For example, with plan msisdn "X", sent-to
                                    // "X" gives in and sent-to "Y" gives out. Without sent-to, the
                                    // direction is not set here.
                                    if (attributes.has("sent-to") && attributes.get("sent-to") instanceof String) {
                                        transaction.sentTo = attributes.getString("sent-to");
                                        if(transaction.sentTo.equals(msisdn)){
                                            transaction.direction = Transaction.Direction.in;
                                        }else{
                                            transaction.direction = Transaction.Direction.out;
                                        }
                                    }else{
                                        transaction.sentTo = "";
                                    }
                                    // usage-type and status each become enum constants only on an
                                    // exact name match, and otherwise none.
                                    if (attributes.has("usage-type")) {
                                        String value = attributes.getString("usage-type");
                                        boolean known = false;
                                        for(Transaction.TransactionKind x : Transaction.TransactionKind.values()){
                                            if(x.name().equals(value)){
                                                known = true;
                                                break;
                                            }
                                        }
                                        if (known) {
                                            transaction.kind = Enum.valueOf(Transaction.TransactionKind.class, attributes.getString("usage-type"));
                                        } else {
                                            transaction.kind = Transaction.TransactionKind.none;
                                        }
                                    } else {
                                        transaction.kind = Transaction.TransactionKind.none;
                                    }
                                    if (attributes.has("status")) {
                                        String value = attributes.getString("status");
                                        boolean known = false;
                                        for(Transaction.TransactionStatus x : Transaction.TransactionStatus.values()){
                                            if(x.name().equals(value)){
                                                known = true;
                                                break;
                                            }
                                        }
                                        if (known) {
                                            transaction.status = Enum.valueOf(Transaction.TransactionStatus.class,  attributes.getString("status"));
                                        } else {
                                            transaction.status = Transaction.TransactionStatus.none;
                                        }
                                    } else {
                                        transaction.status = Transaction.TransactionStatus.none;
                                    }
                                    // Amounts and prices stay as strings and are kept only when
                                    // the JSON value is already a string. Otherwise they become
                                    // "0".
                                    if (attributes.has("usage-amount") && attributes.get("usage-amount") instanceof String) {
                                        transaction.amount = attributes.getString("usage-amount");
                                    }
                                    else{
                                        transaction.amount = "0";
                                    }
                                    // transaction-time is parsed with no type check and uses the
                                    // same millisecond pattern as scheduled-at.
                                    if (attributes.has("transaction-time")) {
                                        transaction.date = DateUtils.parseDate(attributes.getString("transaction-time"), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                                    }
                                    else{
                                        transaction.date = null;
                                    }
                                    // The unit is validated with isValid before valueOf, and an
                                    // invalid or missing unit becomes none.
                                    if (attributes.has("usage-unit") && Usage.UnitType.isValid(attributes.getString("usage-unit"))) {
                                        transaction.unitType =  Enum.valueOf(Usage.UnitType.class, attributes.getString("usage-unit"));
                                    }
                                    else{
                                        transaction.unitType = Usage.UnitType.none;
                                    }
                                    if (attributes.has("price") && attributes.get("price") instanceof String) {
                                        transaction.price = attributes.getString("price");
                                    }
                                    else{
                                        transaction.price = "0";
                                    }
                                }
                                if(userData.flexyHistory == null)
                                    userData.flexyHistory = new ArrayList<Transaction>();
                                userData.flexyHistory.add(transaction);
                            }
                            else if (object.has("type") && "available-services".equals(object.get("type"))) {
                                // Each available-services entry becomes a Campaign whose title is
                                // the entry id. The enabled flag defaults to false.
                                Campaign campaign = new Campaign();
                                if (object.has("id") && object.get("id") instanceof String) {
                                    campaign.title = object.getString("id");
                                }else{
                                    campaign.title = "";
                                }
                                if (object.has("attributes") && object.get("attributes") instanceof JSONObject) {
                                    JSONObject attributes = object.getJSONObject("attributes");
                                    if (attributes.has("name")) {
                                        LocalizedText text = LocalizedText.fromJson(attributes.getJSONObject("name"));
                                    }
                                    if (attributes.has("type") && attributes.get("type") instanceof String) {
                                        String type = attributes.getString("type");
                                    }
                                    if (attributes.has("category")) {
                                        String value = attributes.getString("category");
                                        boolean known = false;
                                        for(Campaign.CampaignKind x : Campaign.CampaignKind.values()){
                                            if(x.name().equals(value)){
                                                known = true;
                                                break;
                                            }
                                        }
                                        if (known) {
                                            Campaign.CampaignKind category = Enum.valueOf(Campaign.CampaignKind.class, attributes.getString("category"));
                                        }
                                    }
                                    if (attributes.has("is-eligible") && attributes.get("is-eligible") instanceof Boolean) {
                                        campaign.enabled = attributes.getBoolean("is-eligible");
                                    }else{
                                        campaign.enabled = false;
                                    }
                                    // Each param becomes a Tier: level becomes minValue (default
                                    // 0), steps becomes maxValue (default -1), and package-id
                                    // becomes label (default ""). For example,
                                    // [{"level":2,"steps":5,"package-id":"p"}, {}] gives (2,5,"p")
                                    // and (0,-1,""), which ValueComparator then orders. Without a
                                    // params array, items is null.
                                    if (attributes.has("params") && attributes.get("params") instanceof JSONArray) {
                                        JSONArray paramArray = attributes.getJSONArray("params");
                                        List<Tier> list = new ArrayList<Tier>();
                                        int paramCount = paramArray.length();
                                        for (int j = 0; j < paramCount; j++) {
                                            JSONObject param = paramArray.getJSONObject(j);
                                            Tier tier = new Tier();
                                            if (param.has("level") && param.get("level") instanceof Integer) {
                                                tier.minValue = param.getInt("level");
                                            }else{
                                                tier.minValue = 0;
                                            }
                                            if (param.has("steps") && param.get("steps") instanceof Integer) {
                                                tier.maxValue = param.getInt("steps");
                                            }else{
                                                tier.maxValue = -1;
                                            }
                                            if (param.has("package-id") && param.get("package-id") instanceof String) {
                                                tier.label = param.getString("package-id");
                                            }else{
                                                tier.label = "";
                                            }
                                            list.add(tier);
                                        }
                                        Collections.sort(list, ValueComparator.INSTANCE);
                                        campaign.items = list;
                                    }
                                    else{
                                        campaign.items = null;
                                    }
                                }
                                if(userData.availableServices == null)
                                    userData.availableServices = new ArrayList<Campaign>();
                                userData.availableServices.add(campaign);
                            }
                        }

                        // Sorting happens once, after every entry has been collected, so the order
                        // of entries in the response does not matter. When the response has no
                        // "included" array, none of these sorts run.
                        Collections.sort(userData.getConnectedProducts(), OrderComparator.INSTANCE);
                        Collections.sort(userData.getProducts(), CategoryComparator.INSTANCE);
                        Collections.sort(userData.getSubscriptionHistory(), DateComparator.INSTANCE);
                        Collections.sort(userData.getInvoices(), InvoiceDateComparator.INSTANCE);
                        Collections.sort(userData.getFlexyHistory(), TransactionDateComparator.INSTANCE);
                    }
                }
            }
        }
        return userData;
    }

    /**
     * Loads family-share usage. includes values are joined with commas after
     * "/family-share-usages"; a null array throws NullPointerException. Returns null when there is
     * no stream or when "data" is not an array.
     */
    public List<ServiceInfo> getFamilyShares(final String[] includes, final PlanInfo.PlanType subscriptionType, int timeout) throws Exception{
        Map<String, String> headers;
        Map<String, String> params;
        String mobile = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
        String token = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
        String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
        if (mobile == null) {
            throw new ApiException(ResultCode.error_unauthorized);
        }
        headers = new HashMap<String, String>();
        headers.put("Accept", "*/*");
        headers.put("Authorization", String.format("%s %s", tokenType, token));
        // For example, includes {"x","y"} produces the information URL with "/family-share-usages"
        // followed directly by "x,y", since the first item gets no separator.
        StringBuilder builder = new StringBuilder(String.format(Constants.getInstance().getInformation(), mobile, "/family-share-usages"));
        int count = includes.length;
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "" :  ",");
            builder.append(includes[i]);
        }
        params = new HashMap<String, String>();
        InputStream inputStream = executeRequest(builder.toString(), timeout, "GET", "", params, headers, true);
        JSONObject object = null;
        List<ServiceInfo> list = null;
        if (inputStream != null) {
            object = parseJson(inputStream);
            list = new ArrayList<ServiceInfo>();

            if (object.has("data") && object.get("data") instanceof JSONArray)
            {
                JSONArray array = object.getJSONArray("data");
                int shareCount = array.length();
                for (int i = 0; i < shareCount; i++) {
                    // Each element of data becomes a ServiceInfo named after its id. maxMembers is
                    // taken only from an integer value and otherwise 0.
                    ServiceInfo group = new ServiceInfo();
                    object = array.getJSONObject(i);
                    if (object.has("id") && object.get("id") instanceof String) {
                        group.name = object.getString("id");
                    }else{
                        group.name = "";
                    }
                    if (object.has("attributes") && object.get("attributes") instanceof JSONObject) {
                        JSONObject attributes = object.getJSONObject("attributes");
                        if (attributes.has("is-provider") && attributes.get("is-provider") instanceof Boolean) {
                            group.provider = attributes.getBoolean("is-provider");
                        }else{
                            group.provider = false;
                        }
                        if (attributes.has("max-family-member") && attributes.get("max-family-member") instanceof Integer) {
                            group.maxMembers = attributes.getInt("max-family-member");
                        }
                        else{
                            group.maxMembers = 0;
                        }
                        // The shared product is built with the caller's plan type and category
                        // none. Without it, detail is null.
                        if (attributes.has("shared-product") && attributes.get("shared-product") instanceof JSONObject) {
                            group.detail = Offer.fromJson(attributes.getJSONObject("shared-product"), subscriptionType, ProductGroup.Category.none);
                        }
                        else{
                            group.detail = null;
                        }
                        if (attributes.has("shared-usages") && attributes.get("shared-usages") instanceof JSONArray) {
                            JSONArray usageArray = attributes.getJSONArray("shared-usages");
                            List<app.model.subscription.ServiceGroup> usageGroups = new ArrayList<ServiceGroup>();
                            int usageCount = usageArray != null ? usageArray.length() : 0;
                            for (int k = 0; k < usageCount; k++) {
                                JSONObject usageJson = usageArray.getJSONObject(k);
                                app.model.subscription.ServiceGroup usageGroup = new ServiceGroup();
                                if (usageJson.has("id") && usageJson.get("id") instanceof String) {
                                    String id = usageJson.getString("id");
                                }

                                if (usageJson.has("provider-msisdn") && usageJson.get("provider-msisdn") instanceof String) {
                                    usageGroup.description = usageJson.getString("provider-msisdn");
                                }else{
                                    usageGroup.description = "";
                                }
                                if (usageJson.has("usage-msisdn") && usageJson.get("usage-msisdn") instanceof String) {
                                    usageGroup.name = usageJson.getString("usage-msisdn");
                                }else{
                                    usageGroup.name = "";
                                }
                                if (usageJson.has("usage-status") && usageJson.get("usage-status") instanceof String) {
                                    // usage-status must be an exact TransactionStatus constant
                                    // name. Enum.valueOf throws IllegalArgumentException for any
                                    // other string, and a missing or non-string value gives none.
                                    usageGroup.status =  Enum.valueOf(Transaction.TransactionStatus.class,  usageJson.getString("usage-status"));
                                }else{
                                    usageGroup.status = Transaction.TransactionStatus.none;
                                }
                                if (usageJson.has("usage-thresholds") && usageJson.get("usage-thresholds") instanceof JSONArray) {
                                    JSONArray thresholdArray = usageJson.getJSONArray("usage-thresholds");
                                    List<app.model.subscription.UsageEntry> thresholds = new ArrayList<UsageEntry>();
                                    int thresholdCount = thresholdArray != null ? thresholdArray.length() : 0;
                                    for (int l = 0; l < thresholdCount; l++) {
                                        JSONObject thresholdJson = thresholdArray.getJSONObject(l);
                                        app.model.subscription.UsageEntry usageEntry = new UsageEntry();
                                        // total-usage-amount becomes freeLimit and
                                        // remaining-usage-amount becomes limit. Each is used only
                                        // when it is a JSON integer and otherwise 0.0.
                                        if (thresholdJson.has("total-usage-amount") && thresholdJson.get("total-usage-amount") instanceof Integer) {
                                            usageEntry.freeLimit = thresholdJson.getDouble("total-usage-amount");
                                        }
                                        else{
                                            usageEntry.freeLimit = 0.0f;
                                        }
                                        if (thresholdJson.has("remaining-usage-amount") && thresholdJson.get("remaining-usage-amount") instanceof Integer) {
                                            usageEntry.limit = thresholdJson.getDouble("remaining-usage-amount");
                                        }
                                        else{
                                            usageEntry.limit = 0.0f;
                                        }
                                        if (thresholdJson.has("usage-type") && Usage.UsageType.isValid(thresholdJson.getString("usage-type"))) {
                                            usageEntry.type =  Enum.valueOf(Usage.UsageType.class,  thresholdJson.getString("usage-type"));
                                        }else{
                                            usageEntry.type = Usage.UsageType.none;
                                        }
                                        if (thresholdJson.has("usage-unit") && Usage.UnitType.isValid(thresholdJson.getString("usage-unit"))) {
                                            usageEntry.unit =  Enum.valueOf(Usage.UnitType.class, thresholdJson.getString("usage-unit"));
                                        }else{
                                            usageEntry.unit = Usage.UnitType.none;
                                        }
                                        thresholds.add(usageEntry);
                                    }
                                    // Thresholds are ordered by UsageTypeOrder, and a member with
                                    // no thresholds gets an empty list rather than null.
                                    Collections.sort(thresholds, UsageTypeOrder.INSTANCE);
                                    usageGroup.freeUsages = thresholds;
                                }
                                else{
                                    usageGroup.freeUsages = new ArrayList<UsageEntry>();
                                }
                                usageGroups.add(usageGroup);
                            }
                            group.groups = usageGroups;
                        }
                        else{
                            group.groups = new ArrayList<ServiceGroup>();
                        }
                    }
                    // Every member group is tagged with the shared product's code. This
                    // dereferences getDetail(), so any group that has members relies on
                    // shared-product having been present.
                    for(app.model.subscription.ServiceGroup g : group.getGroups()){
                        g.id = group.getDetail().getCode();
                    }
                    // Members are ordered by NameOrder before any split, so the per-member entries
                    // added below follow that order.
                    Collections.sort(group.getGroups(), NameOrder.INSTANCE);
                    // A non-provider group with two or more members is split into one ServiceInfo
                    // per member; each copy shares the name, provider flag and product. Providers,
                    // and groups with zero or one member, are added unchanged. For example, a
                    // non-provider with 3 members gives 3 list entries.
                    if(!group.provider && group.getGroups() != null && group.getGroups().size() > 1){
                        int length = group.getGroups().size();
                        for(int l = 0 ; l < length ; l++){
                            ServiceInfo serviceInfo = new ServiceInfo();

                            serviceInfo.name = group.name;
                            serviceInfo.provider = group.provider;
                            serviceInfo.detail = group.getDetail();
                            List<ServiceGroup> memberGroups = new ArrayList<ServiceGroup>();
                            memberGroups.add(group.getGroups().get(l));
                            serviceInfo.groups = memberGroups;
                            list.add(serviceInfo);
                        }
                    }else{
                        list.add(group);
                    }
                }
            }
            else{
                list = null;
            }
        }
        return list;
    }}
