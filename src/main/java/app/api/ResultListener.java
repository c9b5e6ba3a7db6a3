/*
 * Callback receiving an operation's ResultCode and a separate completion notice.
 */
package app.api;

public interface ResultListener {
  void onResult(ResultCode resultCode);
  void onFinished();
}
