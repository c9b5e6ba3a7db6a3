package app.ui.base;

import androidx.core.app.ActivityCompat;
import android.app.DownloadManager;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.widget.Toast;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.WebViewActivity;
import com.brilerix.kossayinfo.R;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class WebViewDownloadObserver implements DownloadListener {
    public final WebViewActivity activity;

    @Override
    public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        Uri uri = Uri.parse(url);
        String title = contentDisposition;
        // The title starts as the raw Content-Disposition header. Each step below replaces it only
        // when it finds a "filename" part. Exiting the block early skips the header-splitting
        // fallback.
        parse: {
            try {
                // Group 0 is the whole match. When find matches nothing, group throws, and the
                // catch then sends control to the fallback.
                Matcher matcher = Pattern.compile("filename[^;\\n]*=(UTF-\\d['\"]*)?((['\"]).*?[.]$\\2|[^;\\n]*)?")
                        .matcher(title);
                matcher.find();
                int groupCount = matcher.groupCount();
                for (int group = 0; group <= groupCount; group++) {
                    String part = matcher.group(group);
                    if (part != null && part.contains("filename")) {
                        // Keeps only the text after the first "=", without its quotes.
                        title = part.split("=")[1].replace("\"", "");
                        break parse;
                    }
                }
            } catch (Exception e) {
                // fall back to splitting the header below
            }
            try {
                // The fallback runs only for "attachment" headers. With "attachment;
                // filename=a.pdf", the title becomes "a.pdf". A null header is kept as the title.
                if (title != null && title.contains("attachment")) {
                    String[] parts = title.split(";");
                    int length = parts.length;
                    for (int index = 0; index < length; index++) {
                        String part = parts[index];
                        if (part != null && part.contains("filename")) {
                            title = part.split("=")[1];
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // keep the header as the title
            }
        }
        (activity.downloadRequest = new DownloadManager.Request(uri)).setTitle(title);
        activity.downloadRequest.setMimeType(mimeType);
        activity.downloadRequest.setVisibleInDownloadsUi(true);
        activity.downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        // The file is saved under the name of the URL's last path segment, not the parsed title, so
        // the name on disk can differ from the displayed title. Only that name is kept, so the file
        // stays in Downloads; without one, the name is guessed as the browser does.
        String fileName = uri.getLastPathSegment() == null ? "" : new File(uri.getLastPathSegment()).getName();
        if (fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")) {
            fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
        }
        activity.downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        // The request is stored on the activity before the permission check, so it can be enqueued
        // once the permission is granted. Without the permission, the download does not start
        // here.
        if (!AppUtils.hasPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
            // When a rationale is needed, a toast first explains why the storage permission is
            // required; the permission is asked for either way.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, WebViewActivity.REQUEST_STORAGE);
            } else {
                Toast.makeText(activity, activity.getString(R.string.alert_message_no_permission_storage), Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, WebViewActivity.REQUEST_STORAGE);
            }
        } else {
            DownloadManager downloadManager = (DownloadManager) activity.getSystemService("download");
            // If the download service is unavailable, the request is silently not enqueued.
            if (downloadManager != null) {
                downloadManager.enqueue(activity.downloadRequest);
            }
        }
    }

    public WebViewDownloadObserver(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }
}
