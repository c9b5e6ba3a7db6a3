/*
 * Receives barcode detections, then stores the first detected value on QrScannerActivity and
 * enables sending when that value has the expected form.
 */
package app.ui.base;

import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;

import com.brilerix.internet.ui.activities.QrScannerActivity;

import java.util.regex.Pattern;

public class QrBarcodeProcessor implements Detector.Processor<Barcode> {

    public final QrScannerActivity activity;

    public QrBarcodeProcessor(QrScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void receiveDetections(Detector.Detections<Barcode> detections) {
        final SparseArray<Barcode> barcodes = detections.getDetectedItems();
        if (barcodes.size() != 0) {

            // View.post runs the update on the UI thread, where the activity's views may be
            // changed.
            activity.sendButton.post(new Runnable() {

                @Override
                public void run() {
                    activity.scannedCode = barcodes.valueAt(0).displayValue;
                    boolean valid = false;
                    if (activity.scannedCode != null) {
                        // Requires "PO" followed by exactly five digits: "PO12345" enables
                        // sending, while "PO1234" or "po12345" does not.
                        valid = Pattern.matches("^PO[0-9]{5}$", activity.scannedCode);
                    }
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
    public void release() {
        //nothing
    }

}
