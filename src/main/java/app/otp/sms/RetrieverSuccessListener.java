/*
 * Writes a debug log under the SMS tag once the retriever has started; the Void result carries
 * nothing, and the stateless shared INSTANCE can be registered repeatedly.
 */
package app.otp.sms;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;

import com.brilerix.internet.ui.activities.otp.CheckActivity;

public final class RetrieverSuccessListener implements OnSuccessListener<Void> {
   public static final RetrieverSuccessListener INSTANCE = new RetrieverSuccessListener();

   @Override
   public final void onSuccess(Void result) {
      // reading the static field initializes CheckActivity
      int state = CheckActivity.state;
      Log.d("SMS", "Successfully started retriever");
   }
}
