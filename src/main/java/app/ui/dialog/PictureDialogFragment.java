/*
 * Bottom sheet that lets the user choose between camera and gallery. A tap on either button sends
 * the matching event, tagged picture_fragment, to the navigator, and any tap then dismisses the
 * sheet.
 */
package app.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.event.EventType;

import com.brilerix.kossayinfo.R;

public class PictureDialogFragment extends BaseSheetDialog implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_picture, container, false);

        view.findViewById(R.id.camera_btn).setOnClickListener(this);
        view.findViewById(R.id.gallery_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_btn && navigator != null) {
            navigator.onEvent(EventType.CAMERA, "picture_fragment");
            // Clearing navigator means a later tap or callback on this instance cannot send a
            // second event.
            navigator = null;
        } else if (v.getId() == R.id.gallery_btn) {
            if (navigator != null) {
                navigator.onEvent(EventType.GALLERY, "picture_fragment");
                navigator = null;
            }
        }
        dismiss();
    }
}
