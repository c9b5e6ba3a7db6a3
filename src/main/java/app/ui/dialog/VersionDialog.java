/*
 * Sheet that shows an update message from description, with update and dismiss buttons. Each start
 * gives it a fixed height through expandSheet. The positive button sends UPDATE to the navigator
 * and opens the store through host, and both buttons dismiss the sheet.
 */
package app.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brilerix.kossayinfo.R;

import app.event.EventType;
import base.util.AppUtils;

public class VersionDialog extends BaseSheetDialog implements View.OnClickListener {

    /**
     * Must be set before the view is created; it is shown as given.
     */
    public String description;

    public Activity host;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_version, container, false);

        TextView descriptionView = view.findViewById(R.id.version_description);
        Button negativeButton = view.findViewById(R.id.negative_btn);
        Button positiveButton = view.findViewById(R.id.positive_btn);
        descriptionView.setText(description);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the fixed height is applied again when the sheet comes back to
        // the foreground.
        expandSheet(getView());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.positive_btn) {
            if (navigator != null) {
                navigator.onEvent(EventType.UPDATE, "version_fragment");
                // Once the navigator is cleared, a second tap before the dismissal completes sends
                // no further UPDATE event.
                navigator = null;
            }
            if (host != null) {
                // The host activity opens the store page of the app.
                AppUtils.openStoreForUpdate(host);
            }
        }
        dismiss();
    }
}
