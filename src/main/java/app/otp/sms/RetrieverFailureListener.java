/*
 * Logs an error under the SMS tag when starting the retriever fails, dropping the exception's
 * details; holding no state, one shared INSTANCE can serve as the listener.
 */
package app.otp.sms;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import com.brilerix.internet.ui.activities.otp.CheckActivity;

public final class RetrieverFailureListener implements OnFailureListener {
   public static final RetrieverFailureListener INSTANCE = new RetrieverFailureListener();

   @Override
   public final void onFailure(Exception exception) {
      // reading the static field initializes CheckActivity
      int state = CheckActivity.state;
      Log.e("SMS", "Failed to start retriever");
   }
}
