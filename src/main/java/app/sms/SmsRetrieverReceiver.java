package app.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.otp.CheckActivity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.Status;

/**
 * Receives SMS Retriever results and auto-submits the extracted code.
 */
public class SmsRetrieverReceiver extends BroadcastReceiver {

    public interface SmsListener {

    }

    public SmsListener listener = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            return;
        }
        Bundle extras = intent.getExtras();
        // A missing extras bundle is treated as RESULT_INTERNAL_ERROR instead of leaving it null.
        Status status = null;
        if(extras != null){
            status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
        }else{
            status = Status.RESULT_INTERNAL_ERROR;
        }

        if (Status.RESULT_SUCCESS.equals(status)) {
            // Extras are rechecked because RESULT_SUCCESS may still be compared when extras is null.
            String data = extras != null ?extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, ""):"";
            data = AppUtils.extractOtp(data,true);
            if (listener != null) {
                // The listener is assumed to be a CheckActivity; any other implementation would
                // throw on the cast.
                CheckActivity activity = (CheckActivity) listener;
                // only a six-digit code is filled in and submitted
                if (data != null && data.length() == 6) {
                    activity.codeInput.setText(data);
                    activity.submitCode("auto");
                }
            }
        } else if (Status.RESULT_TIMEOUT.equals(status)) {
            // a timeout needs no handling
        }


    }
}
