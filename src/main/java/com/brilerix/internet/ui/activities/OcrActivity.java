package com.brilerix.internet.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.core.app.ActivityCompat;

import app.ui.base.BaseActivity;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.text.TextBlock;
import com.google.android.gms.vision.text.TextRecognizer;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the 14-digit code of a scratch card with the camera. Started for result by ChargeDialog:
 * result 1 carries the code in "scratch_card_number", result 2 tells that the camera permission
 * was refused.
 */
public class OcrActivity extends BaseActivity implements SurfaceHolder.Callback, Detector.Processor<TextBlock> {

  public static final int RESULT_CODE_FOUND = 1;
  public static final int RESULT_NO_PERMISSION = 2;
  public static final int REQUEST_CAMERA = 20002;
  public static final String EXTRA_SCRATCH_CARD_NUMBER = "scratch_card_number";

  /**
   * Fourteen digits with no digit right before or after them.
   */
  public static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{14}(?!\\d)");

  public SurfaceView surfaceView;
  public TextRecognizer textRecognizer;
  public CameraSource cameraSource;
  /**
   * The first code read; later frames are ignored once it is set.
   */
  public String scratchCardNumber;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ocr);
    setupToolbar(true);
    setTitle(R.string.activity_ocr_title);
    surfaceView = findViewById(R.id.ocr_surface);

    textRecognizer = new TextRecognizer.Builder(this).build();
    textRecognizer.setProcessor(this);
    cameraSource = new CameraSource.Builder(this, textRecognizer)
        .setFacing(CameraSource.CAMERA_FACING_BACK)
        .setRequestedPreviewSize(1280, 1024)
        .setRequestedFps(2.0f)
        .setAutoFocusEnabled(true)
        .build();
    surfaceView.getHolder().addCallback(this);

    if (!AppUtils.hasPermission(this, Manifest.permission.CAMERA)) {
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }
  }

  public void startCamera() {
    try {
      cameraSource.start(surfaceView.getHolder());
    } catch (IOException | SecurityException e) {
      e.printStackTrace();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_CAMERA) {
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // The preview starts here only when the surface already exists; otherwise surfaceCreated
        // starts it.
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid()) {
          startCamera();
        }
      } else {
        setResult(RESULT_NO_PERMISSION);
        finish();
      }
    }
  }

  @Override public void surfaceCreated(SurfaceHolder holder) {
    if (AppUtils.hasPermission(this, Manifest.permission.CAMERA)) {
      startCamera();
    }
  }

  @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override public void surfaceDestroyed(SurfaceHolder holder) {
    cameraSource.stop();
  }

  @Override public void onDestroy() {
    if (cameraSource != null) {
      // Also releases the recogniser attached to it.
      cameraSource.release();
    }
    super.onDestroy();
  }

  /**
   * Text recognised in one camera frame (called on the detector's thread). The first frame holding
   * a code ends the screen with result 1.
   */
  @Override public void receiveDetections(Detector.Detections<TextBlock> detections) {
    final String code = findScratchCode(detections.getDetectedItems());
    if (code == null) {
      return;
    }
    runOnUiThread(new Runnable() {
      @Override public void run() {
        if (scratchCardNumber != null) {
          return;
        }
        scratchCardNumber = code;
        Intent data = new Intent();
        data.putExtra(EXTRA_SCRATCH_CARD_NUMBER, code);
        setResult(RESULT_CODE_FOUND, data);
        finish();
      }
    });
  }

  @Override public void release() {
  }

  /**
   * Picks the scratch-card code out of the recognised text: each line is read with its blanks
   * removed (the digits are often printed in groups, e.g. "1234 5678 9012 34") and the first run
   * of exactly 14 digits is the code. Returns null when no line holds one.
   */
  public String findScratchCode(SparseArray<TextBlock> blocks) {
    int count = blocks != null ? blocks.size() : 0;
    for (int i = 0; i < count; i++) {
      TextBlock block = blocks.valueAt(i);
      String value = block != null ? block.getValue() : null;
      if (value == null) {
        continue;
      }
      for (String line : value.split("\n")) {
        Matcher matcher = CODE_PATTERN.matcher(line.replaceAll("\\s+", ""));
        if (matcher.find()) {
          return matcher.group();
        }
      }
    }
    return null;
  }

  @Override public String getScreenName() {
    return "ocr_activity";
  }
}
