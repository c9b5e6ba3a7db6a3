// Stand-in for the mobile operator's servers (stubs/operator, see README "Stand-ins"): not the operator's software.
package operator;

import org.json.JSONObject;

/** Ends a call early with an HTTP status and a JSON body or none (thrown by the endpoint code). */
final class Reply extends RuntimeException {

  final int status;
  final JSONObject body;
  /** The WWW-Authenticate header the answer carries, or null. */
  final String authenticate;

  Reply(int status, JSONObject body) {
    this(status, body, null);
  }

  private Reply(int status, JSONObject body, String authenticate) {
    super("HTTP " + status + " " + body, null, false, false);
    this.status = status;
    this.body = body;
    this.authenticate = authenticate;
  }

  /** HTTP status with a body {"status": bodyStatus}, the shape the client maps to its result codes. */
  static Reply status(int http, int bodyStatus) {
    return new Reply(http, Json.obj("status", bodyStatus));
  }

  /**
   * A refused bearer token as RFC 6750 answers it: HTTP 401, the error in the WWW-Authenticate
   * header and no body.
   */
  static Reply invalidToken() {
    return new Reply(401, null, "Bearer error=\"invalid_token\"");
  }

  /** An OAuth-style error, {"error": code}. */
  static Reply error(int http, String code) {
    return new Reply(http, Json.obj("error", code));
  }
}
