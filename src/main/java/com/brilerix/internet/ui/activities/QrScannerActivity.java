package com.brilerix.internet.ui.activities;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api.ResultCode;
import app.net.account.AccountViewModel;
import app.remote.jobs.GiftScanTask;
import app.ui.base.BaseActivity;
import app.ui.base.QrBarcodeProcessor;
import app.ui.base.QrSurfaceCallback;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scan & win: reads a gift QR code with the camera and sends it.
 *
 * Started by DashboardFragment with the extras "id" (the gift product, GIFTSCANWIN) and
 * "service-id" (the campaign, SCANWIN). The barcode detector hands its detections to
 * QrBarcodeProcessor, which keeps the code in scannedCode and enables sendButton and actionView
 * for a code of the form PO + five digits; QrSurfaceCallback starts cameraSource on the surface
 * or asks for the camera with request code 248. The send button submits the code through
 * GiftScanTask, whose result comes back through the view model's statusLiveData.
 */
public class QrScannerActivity extends BaseActivity implements View.OnClickListener {

    public String scannedCode;
    public CameraSource cameraSource;
    public BarcodeDetector barcodeDetector;
    public QrBarcodeProcessor barcodeProcessor;
    public SurfaceView surfaceView;
    public Button sendButton;
    /**
     * The scanned-code text; enabled with the send button once a valid code is read.
     */
    public View actionView;
    public TextView codeText;

    public AccountViewModel viewModel;
    public Observer<ResultCode> stateObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_scanner);

        surfaceView = findViewById(R.id.qr_surface);
        codeText = findViewById(R.id.qr_code_txt);
        actionView = codeText;
        sendButton = findViewById(R.id.qr_send_btn);
        sendButton.setEnabled(false);
        actionView.setEnabled(false);
        sendButton.setOnClickListener(this);
        // QrBarcodeProcessor relabels the send button after each valid code; the code text
        // follows it so the user sees which code will be sent.
        sendButton.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (scannedCode != null && sendButton.isEnabled()) {
                    codeText.setText(getString(R.string.qr_scanner_code, scannedCode));
                }
            }
        });

        barcodeDetector = new BarcodeDetector.Builder(this).setBarcodeFormats(Barcode.QR_CODE).build();
        barcodeProcessor = new QrBarcodeProcessor(this);
        barcodeDetector.setProcessor(barcodeProcessor);
        cameraSource = new CameraSource.Builder(this, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setAutoFocusEnabled(true)
                .build();
        surfaceView.getHolder().addCallback(new QrSurfaceCallback(this));

        stateObserver = this::onStateChanged;
        viewModel = new ViewModelProvider(this).get(AccountViewModel.class);
        viewModel.init();
        viewModel.statusLiveData.observe(this, stateObserver);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.qr_send_btn) {
            if (scannedCode == null) return;
            try {
                final JSONObject services = new JSONObject();
                services.put("id", getIntent().getStringExtra("service-id"));
                services.put("code", scannedCode);

                final JSONObject meta = new JSONObject();
                meta.put("services", services);

                final JSONObject data = new JSONObject();
                data.put("id", getIntent().getStringExtra("id"));
                data.put("type", "products");
                data.put("meta", meta);

                final JSONObject body = new JSONObject();
                body.put("data", data);

                // The outcome comes back through statusLiveData: starting, then success_gift_scan,
                // error_gift_scan or error_gift_gaming.
                new Thread(new GiftScanTask(viewModel, body)).start();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onStateChanged(ResultCode result) {
        if (result == ResultCode.success_gift_scan) {
            showScanResult(R.string.alert_title_congrats, R.string.description_scan_success, R.drawable.success_activation);
        } else if (result == ResultCode.error_gift_scan) {
            showScanResult(R.string.alert_title_oops, R.string.description_scan_refused, R.drawable.error_unknown);
        } else if (result == ResultCode.error_gift_gaming) {
            showScanResult(R.string.alert_title_oops, R.string.alert_message_unknown_error, R.drawable.error_unknown);
        } else {
            super.onOperationResult(result);
        }
    }

    /**
     * Ends the progress and tells the outcome of the scan in an alert with a close button.
     */
    public void showScanResult(int titleRes, int messageRes, int iconRes) {
        if (progressDialog != null) progressDialog.dismiss();
        AppUtils.showAlert(getSupportFragmentManager(), this,
                getString(titleRes),
                getString(messageRes),
                getString(R.string.action_close),
                "",
                iconRes);
    }

    /**
     * Answer to QrSurfaceCallback's camera request (code 248): the camera starts on the surface
     * once allowed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 248) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    cameraSource.start(surfaceView.getHolder());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getString(R.string.alert_message_no_permission_camera), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (viewModel != null) {
            viewModel.statusLiveData.removeObserver(stateObserver);
        }
        if (cameraSource != null) cameraSource.release();
        if (barcodeDetector != null) barcodeDetector.release();
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        return "qr_scanner_activity";
    }
}
