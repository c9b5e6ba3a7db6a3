/*
 * Builds authenticated requests to the back end and returns the parsed JSON replies; it also holds
 * two background tasks that load TV channel programs. Each instance method reads the stored mobile
 * number, access token and token type from preferences. It builds an Authorization header as the
 * token type and token joined by a space, and formats an endpoint from Constants. Everything goes
 * to ApiClient.executeRequest, and the stream is parsed by ApiClient.parseJson. Null is returned
 * when either step yields null. The nested AsyncTasks use HttpHandler instead and parse the body
 * on the background thread.
 */
package app.api;

import android.os.AsyncTask;

import com.brilerix.internet.AppDelegate;
import com.brilerix.internet.Constants;

import app.error.ApiException;
import app.listener.RadioStatusListener;
import app.service.program.Program;
import app.service.program.ProgramParser;

import base.util.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceClient {

  /**
   * Created on the first getInstance call; getInstance is synchronized, so concurrent first calls
   * share one instance.
   */
  public static ServiceClient instance;

  public static synchronized ServiceClient getInstance() {
    if (instance == null)
      instance = new ServiceClient();

    return instance;
  }

  public JSONObject fetchWithIncludes(List<String> includeFields, int timeout) throws Exception {
    String mobileNumber = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
    String accessToken = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
    String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
    // Without a stored number no request is sent, and the caller gets an ApiException with
    // error_unauthorized.
    if (mobileNumber == null) {
      throw new ApiException(ResultCode.error_unauthorized);
    }
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Accept", "*/*");
    headers.put("Authorization", String.format("%s %s", tokenType, accessToken));
    StringBuilder url = new StringBuilder(String.format(Constants.getInstance().getContents(), mobileNumber, ""));
    // The contents endpoint is formatted with the number and an empty path, and the include list
    // is then added as one comma-joined query parameter. For example, [a, b] gives ?include=a,b,
    // and an empty list adds nothing.
    for (int i = 0, len = includeFields.size(); i < len; ++i) {
      url.append(i == 0 ? "?include=" : ",");
      url.append(includeFields.get(i));
    }
    InputStream stream =
        ApiClient.getInstance().executeRequest(url.toString(), timeout, "GET", "",
            new HashMap<>(), headers, true);
    if (stream != null) {
      JSONObject json = ApiClient.getInstance().parseJson(stream);
      if (json != null)
        return json;
    }
    return null;
  }

  /**
   * Puts the given URI into the assets format string and returns the result; no request is made.
   */
  public String resolveAssetUrl(String uri) {
    return String.format(Constants.getInstance().getAssets(), uri);
  }

  /**
   * The customer-care format string receives the number followed by a query with type offers and
   * the plan as category. For example, plan basic gives <number>?type=offers&category=basic. The
   * GET is sent with a null body.
   */
  public JSONObject getOffers(String plan, int timeout) throws Exception {
    String mobileNumber = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
    String accessToken = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
    String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    headers.put("Authorization", String.format("%s %s", tokenType, accessToken));
    String params = String.format("%s?type=%s&category=%s", mobileNumber, "offers", plan);
    String url = String.format(Constants.getInstance().getCustomerCare(), params);
    InputStream stream = ApiClient.getInstance().executeRequest(url, timeout, "GET", null, new HashMap<>(), headers, true);
    if (stream != null) {
      JSONObject json = ApiClient.getInstance().parseJson(stream);
      if (json != null)
        return json;
    }
    return null;
  }

  /**
   * Uses the same customer-care endpoint with type faq, a fixed page size of 20 and the caller's
   * page number. Page 2 of plan X gives <number>?type=faq&category=X&size=20&page=2.
   */
  public JSONObject getFaqs(String plan, int pageNum, int timeout) throws Exception {
    String mobileNumber = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
    String accessToken = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
    String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    headers.put("Authorization", String.format("%s %s", tokenType, accessToken));
    String params = String.format("%s?type=%s&category=%s&size=%s&page=%s", mobileNumber, "faq", plan, 20, pageNum);
    String url = String.format(Constants.getInstance().getCustomerCare(), params);
    InputStream stream = ApiClient.getInstance().executeRequest(url, timeout, "GET", null, new HashMap<>(), headers, true);
    if (stream != null) {
      JSONObject json = ApiClient.getInstance().parseJson(stream);
      if (json != null)
        return json;
    }
    return null;
  }

  /**
   * The stored number stays in the base contents URL, and the number being queried is appended as
   * /rbt-available-services/<number>.
   */
  public JSONObject getAvailableServices(String number, int timeout) throws Exception {
    String mobileNumber = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
    String accessToken = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
    String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
    if (mobileNumber == null)
       throw new ApiException(ResultCode.error_unauthorized);
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Accept", "*/*");
    headers.put("Authorization", String.format("%s %s", tokenType, accessToken));
    String path = String.format("/rbt-available-services/%s", number);
    String url = String.format(Constants.getInstance().getContents(), mobileNumber, path);
    InputStream stream = ApiClient.getInstance().executeRequest(url, timeout, "GET", "", new HashMap<>(), headers, true);
    if (stream != null) {
      JSONObject json = ApiClient.getInstance().parseJson(stream);
      if (json != null)
        return json;
    }
    return null;
  }

  /**
   * Posts to the subscription-service path. When ack is null, the type is rbt-present-tone and the
   * attributes hold only the two phone numbers, so isAffirmed is ignored. When ack is given, the
   * type becomes rbt-present-tone-affirm and the attributes add affirmed and audition-key.
   */
  public JSONObject presentTone(String number, String fromNumber, String toNumber, String ack, boolean isAffirmed, int timeout) throws Exception {
    String mobileNumber = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
    String accessToken = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
    String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
    if (mobileNumber == null)
       throw new ApiException(ResultCode.error_unauthorized);
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    headers.put("Authorization", String.format("%s %s", tokenType, accessToken));
    JSONObject payload = new JSONObject();
    JSONObject attributes = new JSONObject();
    attributes.put("from-phoneNumber",fromNumber);
    attributes.put("to-phoneNumber",toNumber);
    if (ack != null) {
      attributes.put("affirmed",isAffirmed);
      attributes.put("audition-key",ack);
    }
    JSONObject data = new JSONObject();
    data.put("id", number);
    data.put("attributes", attributes);
    data.put("type", ack == null ? "rbt-present-tone" : "rbt-present-tone-affirm");
    payload.put("data", data);
    String url = String.format(Constants.getInstance().getContents(), mobileNumber, "/subscription-service");
    InputStream stream = ApiClient.getInstance().executeRequest(url, timeout, "POST", payload.toString(), new HashMap<>(), headers, true);
    if (stream != null) {
      JSONObject json = ApiClient.getInstance().parseJson(stream);
      if (json != null)
        return json;
    }
    return null;
  }

  /**
   * Sends a subscription request for the given service type.
   *
   * @param method HTTP method of the request
   * @param path path appended to the contents endpoint
   * @param msisdn target number, or null to use the user's own number
   * @param type the service to work on
   * @param timeout connection timeout
   * @return the parsed response, or null
   * @throws Exception failure
   */
  public JSONObject updateSubscription(String method, String path, String msisdn, String type, int timeout) throws Exception {
    String mobileNumber = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "mobileNumber");
    String accessToken = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "access_token");
    String tokenType = (String)AppUtils.getPreference(AppDelegate.instance.getApplicationContext(), "token_type");
    if (mobileNumber == null)
       throw new ApiException(ResultCode.error_unauthorized);
    HashMap<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/json");
    headers.put("Authorization", String.format("%s %s", tokenType, accessToken));
    JSONObject payload = new JSONObject();
    JSONObject data = new JSONObject();
    data.put("type", type);
    if (msisdn != null)
      data.put("id",msisdn);
    else
      data.put("id",mobileNumber);
    payload.put("data", data);
    // The path is appended after the stored number in the URL, while the id in the body may name a
    // different number. The method is passed through unchanged, so the caller chooses the HTTP
    // verb.
    String url = String.format(Constants.getInstance().getContents(), mobileNumber, path);
    InputStream stream = ApiClient.getInstance().executeRequest(url, timeout, method, payload.toString(), new HashMap<>(), headers, true);
    if (stream != null) {
      JSONObject json = ApiClient.getInstance().parseJson(stream);
      if (json != null)
        return json;
    }
    return null;
  }

  /**
   * Loads the channel named by params[0] on the background thread and parses its current program;
   * a null body from HttpHandler gives a null Program.
   */
  public static class ChannelTask extends AsyncTask<String, Void, Program> {

    public ChannelTask(RadioStatusListener listener) {
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    public Program doInBackground(String... params) {

      String jsonStr = new HttpHandler().get(String.format("https://tv-backend.example/api/channels/%s", params[0]));
      if (jsonStr != null)
        return new ProgramParser().parseCurrentProgram(jsonStr);
      return null;
    }

    @Override
    public void onPostExecute(Program program) {
      super.onPostExecute(program);
    }
  }

  /**
   * Loads one day's program grid, with the channel id in params[0] and the day in params[1], and
   * returns the programs of the first grid only.
   */
  public static class ProgramGridTask extends AsyncTask<String, Void, List<Program>> {

    public ProgramGridTask(RadioStatusListener listener) {
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    public List<Program> doInBackground(String... params) {

      String jsonStr = new HttpHandler().get(String.format("https://tv-backend.example/api/channels/%s/grids?day=%s", params[0], params[1]));
      if (jsonStr != null) {
        List<Program> programList = new ArrayList<>();
        List<List<Program>> programGrid = new ArrayList<>();
        try {
          JSONObject jsonObject = new JSONObject(jsonStr);
          JSONArray gridArray = jsonObject.getJSONArray("data");
          // Only the first grid entry is parsed
          if (gridArray.length() > 0) {
            programList = new ArrayList<>();
            JSONObject gridObj = gridArray.getJSONObject(0);
            JSONArray programs = gridObj.getJSONArray("programs");
            // Each key is read with a throwing getter, so a program lacking any of these keys, or
            // holding the wrong type, raises JSONException and ends the loop.
            for (int iPgm = 0; iPgm < programs.length(); iPgm++) {
              Program program = new Program();

              JSONObject programDetails = programs.getJSONObject(iPgm);
              int programId          = programDetails.getInt("id");
              program.title      = programDetails.getString("title");
              String slug             = programDetails.getString("slug");
              String shortDescription = programDetails.getString("description");
              program.descriptionText = programDetails.getString("description_text");
              int channelId           = programDetails.getInt("channel_id");
              String logoUrl          = programDetails.getString("icon");
              JSONObject images       = programDetails.getJSONObject("images");
              JSONObject thumbnail    = images.getJSONObject("thumbnail");
              String thumbnailSm      = thumbnail.getString("medium");
              program.thumbnailUrl      = thumbnail.getString("high");
              String thumbnailAlt     = thumbnail.getString("webp");
              String programType      = programDetails.getString("type");
              Boolean featured        = programDetails.getBoolean("featured");
              program.startTime = programDetails.getString("start");
              program.endTime     = programDetails.getString("end");
              programList.add(program);
            }

            // The list is added only after every program has parsed, so an exception midway leaves
            // programGrid empty and the task returns null rather than a partial list. An empty
            // data array also yields null, while an empty programs array yields an empty list.
            programGrid.add(programList);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
        if (programGrid.size() > 0) {
          return programGrid.get(0);
        }
      }

      return null;
    }

    @Override
    public void onPostExecute(List<Program> programs) {
      super.onPostExecute(programs);
    }
  }
}
