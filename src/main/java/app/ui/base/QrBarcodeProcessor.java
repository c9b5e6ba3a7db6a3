package app.ui.base;

import android.util.SparseArray;

import c.d.a.c.n.b_2;
import c.d.a.c.n.d.a_2;

import com.brilerix.internet.ui.activities.QrScannerActivity;

import java.util.regex.Pattern;

/**
 * Receives barcode detections and enables sending when a code has the expected format.
 */
public class QrBarcodeProcessor implements b_2.b_3<a_2> {

    public final QrScannerActivity activity;

    public QrBarcodeProcessor(QrScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(b_2.a_2<a_2> detections) {
        final SparseArray<a_2> barcodes = detections.a;
        if (barcodes.size() != 0) {

            // Detections arrive off the main thread, so UI updates are posted to the button's
            // view.
            activity.sendButton.post(new Runnable() {

                @Override
                public void run() {
                    // Only the first detected barcode is used.
                    activity.scannedCode = barcodes.valueAt(0).f;
                    boolean valid = false;
                    if (activity.scannedCode != null) {
                        // Valid codes are "PO" plus exactly five digits, for example PO12345.
                        valid = Pattern.matches("^PO[0-9]{5}$", activity.scannedCode);
                    }
                    // An invalid scan never disables controls already enabled by an earlier valid
                    // one.
                    if (valid) {
                        activity.sendButton.setEnabled(true);
                        activity.actionView.setEnabled(true);
                        activity.sendButton.setText("Envoyer");
                    }

                }
            });
        }
    }

    @Override
    public void a() {
        //nothing
    }

}
