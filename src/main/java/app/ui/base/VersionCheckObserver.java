package app.ui.base;

import app.model.InfoItem;
import app.model.LocalizedText;
import app.ui.dialog.VersionDialog;

import b.n.a_2;

import com.brilerix.internet.ui.activities.NavigationActivity;

public final class VersionCheckObserver implements b.p.q {
    public final NavigationActivity activity;

    @Override
    public final void a(Object obj) {
        NavigationActivity activity = this.activity;
        InfoItem info = (InfoItem) obj;
        if (info != null) {
            LocalizedText versionText = info.version;
            int latestVersion;
            try {
                // Only the "fr" entry is read as the version number. A missing entry or a
                // non-numeric value counts as 0, which can never pass the check below.
                String value = versionText.values.get("fr");
                if (value != null) {
                    latestVersion = Integer.parseInt(value);
                } else {
                    latestVersion = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                latestVersion = 0;
            }
            int knownVersion = a_2.D(activity);
            // Show the update dialog once per newer version than this build
            if (latestVersion > 40019 && latestVersion > knownVersion) {
                // The newer version is saved under "version" before the dialog is shown. If a_2.D
                // reads that saved value, the same version fails the check on later calls, so the
                // dialog appears only once.
                a_2.C0(activity, "version", latestVersion);
                VersionDialog dialog = new VersionDialog();
                dialog.host = activity;
                dialog.message = info.message.get(a_2.K(activity));
                dialog.F0(activity.z(), "version_fragment");
            }
        }
    }

    public VersionCheckObserver(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }
}
