/*
 * Fetches a URL with an HTTPS GET and returns the body as text. get opens the connection and
 * passes its buffered stream to readStream, which reads the stream and closes it. Failures are
 * logged rather than thrown, so callers of get see null instead of an exception.
 */
package app.api;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpHandler {

  /**
   * Each line is ended again with '\n', so CRLF endings become LF and a non-empty result ends with
   * a newline. On a read error, the text gathered so far is returned.
   */
  public final String readStream(InputStream is) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder builder = new StringBuilder();
    String line;
    try {
      while ((line = reader.readLine()) != null) {
        builder.append(line).append('\n');
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      try {
        is.close();
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }
    return builder.toString();
  }

  public String get(String reqUrl) {
    String response = null;
    try {
      URL url = new URL(reqUrl);
      HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
      conn.setRequestMethod("GET");
      InputStream in = new BufferedInputStream(conn.getInputStream());
      response = readStream(in);
    } catch (MalformedURLException e) {
      Log.e("http_handler", "MalformedURLException: " + e.getMessage());
    } catch (ProtocolException e) {
      Log.e("http_handler", "ProtocolException: " + e.getMessage());
    } catch (IOException e) {
      Log.e("http_handler", "IOException: " + e.getMessage());
    } catch (Exception e) {
      Log.e("http_handler", "Exception: " + e.getMessage());
    }

    return response;
  }
}
