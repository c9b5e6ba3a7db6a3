/*
 * Starts the scanner's camera preview on the activity's surface once that surface exists, and
 * requests the camera permission instead when it is missing.
 */
package app.ui.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.SurfaceHolder;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.brilerix.internet.ui.activities.QrScannerActivity;

import java.io.IOException;

public class QrSurfaceCallback implements SurfaceHolder.Callback {

    public final QrScannerActivity activity;

    public QrSurfaceCallback(QrScannerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceCreated (SurfaceHolder surfaceHolder) {
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // An IOException from start is caught and ignored.
                activity.cameraSource.start(activity.surfaceView.getHolder());
            } else {
                // The camera is not started here after the request; the answer comes back to the
                // activity's permission result handling with request code 248.
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA}, 248);
            }
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceChanged (SurfaceHolder surfaceHolder, int format, int width, int height) {
        //nothing
    }

    @Override
    public void surfaceDestroyed (SurfaceHolder surfaceHolder) {
        //nothing
    }
}
