package com.brilerix.internet.ui.activities;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.ui.base.BaseActivity;
import app.ui.base.WebViewDownloadObserver;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app browser opened by AppUtils.openWebView with the extras "title", "url" and, for a settings
 * page (url_local_setting), "response": the server's answer as JSON text, whose "url" is the page
 * to show. Links open inside the view; downloads go through WebViewDownloadObserver.
 */
public class WebViewActivity extends BaseActivity {

  /**
   * Request code WebViewDownloadObserver asks the storage permission with.
   */
  public static final int REQUEST_STORAGE = 10011;

  public WebView webView;
  /**
   * Built by WebViewDownloadObserver; enqueued here once the storage permission is granted.
   */
  public DownloadManager.Request downloadRequest;

  @SuppressLint("SetJavaScriptEnabled")
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_webview);
    setupToolbar(true);
    Intent intent = getIntent();
    String title = intent.getStringExtra("title");
    if (title != null) {
      setTitle(title);
    }

    webView = findViewById(R.id.web_view);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setDomStorageEnabled(true);
    // Returning false lets the view load every link itself instead of handing it to a browser.
    webView.setWebViewClient(new WebViewClient() {
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
      }
    });
    webView.setDownloadListener(new WebViewDownloadObserver(this));

    String url = getPageUrl(intent.getStringExtra("url"), intent.getStringExtra("response"));
    if (url != null) {
      webView.loadUrl(url);
    }
  }

  /**
   * The page of a settings answer is its "url"; without an answer holding one, the item's own link
   * is shown.
   */
  public String getPageUrl(String url, String response) {
    if (response != null) {
      try {
        JSONObject json = new JSONObject(response);
        if (AppUtils.hasValueOfType(json, "url", String.class)) {
          return json.getString("url");
        }
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return url;
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == REQUEST_STORAGE && downloadRequest != null
        && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
      if (downloadManager != null) {
        downloadManager.enqueue(downloadRequest);
      }
    }
  }

  @Override public void onDestroy() {
    if (webView != null) {
      webView.destroy();
    }
    super.onDestroy();
  }

  @Override public String getScreenName() {
    return "webview_activity";
  }
}
