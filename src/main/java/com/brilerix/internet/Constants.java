package com.brilerix.internet;

import com.brilerix.kossayinfo.R;

/**
 * The operator's API: endpoint URLs (templates filled with String.format by ApiClient,
 * ServiceClient, NotificationRegistrar, NotificationTokenTask and EventSender) and the OAuth
 * client values. The server address and the client come from the settings resource
 * (res/values/settings.xml), read through the application on first use.
 */
public class Constants {

  public static Constants instance;

  public final String server;
  public final String client;
  public final String secret;

  public Constants(String server, String client, String secret) {
    this.server = server;
    this.client = client;
    this.secret = secret;
  }

  public static synchronized Constants getInstance() {
    if (instance == null) {
      AppDelegate app = AppDelegate.instance;
      instance = new Constants(app.getString(R.string.server_url), app.getString(R.string.oauth_client_id),
          app.getString(R.string.oauth_client_secret));
    }
    return instance;
  }

  /** OAuth client id (registration, token and refresh calls). */
  public String getClient() {
    return client;
  }

  public String getSecret() {
    return secret;
  }

  /** grant_type of the OTP login. */
  public String getMobileGrant() {
    return "mobile_otp";
  }

  public String getRefreshGrant() {
    return "refresh_token";
  }

  /** scope of the token calls. */
  public String getOpenId() {
    return "openid";
  }

  /** scope of the OTP request. */
  public String getOtpId() {
    return "otp";
  }

  public String getToken() {
    return server + "/oauth/token";
  }

  public String getRegistration() {
    return server + "/oauth/otp";
  }

  /** (msisdn, path suffix); callers append the comma-joined include names. */
  public String getInformation() {
    return server + "/api/subscribers/%s%s?include=";
  }

  /** (msisdn, destination msisdn). */
  public String getCommunity() {
    return server + "/api/community/%s/%s";
  }

  /** (msisdn, or msisdn followed by the query the caller builds). */
  public String getCustomerCare() {
    return server + "/api/customer-care/%s";
  }

  public String getServices() {
    return server + "/api/extras";
  }

  /** (id of the setting's info item). */
  public String getSettings() {
    return server + "/api/settings/%s";
  }

  /** (msisdn). */
  public String getPayment() {
    return server + "/api/payments/%s";
  }

  /** (msisdn); the unregister call appends its own query. */
  public String getNotifications() {
    return server + "/api/notifications/%s";
  }

  /** (msisdn). */
  public String getEvents() {
    return server + "/api/events/%s";
  }

  /** (msisdn, path suffix); callers append their own include query. */
  public String getContents() {
    return server + "/api/rbt/%s%s";
  }

  /** (path of a tone's audio). */
  public String getAssets() {
    return server + "/assets/%s";
  }
}
