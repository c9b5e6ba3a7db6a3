package app.ui.base;

import androidx.lifecycle.Observer;
import app.model.InfoItem;
import app.model.LocalizedText;
import app.ui.dialog.VersionDialog;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.NavigationActivity;

public final class VersionCheckObserver implements Observer<InfoItem> {
    public final NavigationActivity activity;

    @Override
    public final void onChanged(InfoItem info) {
        if (info != null) {
            LocalizedText versionText = info.value;
            int latestVersion;
            try {
                // Only the "fr" entry is read as the version number. A missing entry or a
                // non-numeric value counts as 0, which can never pass the check below.
                String value = versionText.texts.get("fr");
                if (value != null) {
                    latestVersion = Integer.parseInt(value);
                } else {
                    latestVersion = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                latestVersion = 0;
            }
            int knownVersion = AppUtils.getSavedVersion(activity);
            // Show the update dialog once per newer version than this build
            if (latestVersion > 40019 && latestVersion > knownVersion) {
                // The newer version is saved under "version" before the dialog is shown. If getSavedVersion
                // reads that saved value, the same version fails the check on later calls, so the
                // dialog appears only once.
                AppUtils.savePreference(activity, "version", latestVersion);
                VersionDialog dialog = new VersionDialog();
                dialog.host = activity;
                dialog.description = info.description.getText(AppUtils.getLanguage(activity));
                dialog.show(activity.getSupportFragmentManager(), "version_fragment");
            }
        }
    }

    public VersionCheckObserver(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }
}
