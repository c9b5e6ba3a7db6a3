package app.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.brilerix.kossayinfo.R;

/**
 * Dialog that shows a title and description passed as arguments.
 */
public class ServiceDetailDialogFragment extends b.n.c.c_2 {


    public String description;
    public String title;

    /**
     * Use this factory, since D0 reads both values from the arguments.
     */
    public static ServiceDetailDialogFragment newInstance(String title, String description) {
        ServiceDetailDialogFragment fragment = new ServiceDetailDialogFragment();
        Bundle args = new Bundle();
        args.putString("description", description);
        args.putString("title", title);
        fragment.u0(args);
        return fragment;
    }

    @Override
    public Dialog D0(Bundle savedInstanceState) {
        title = i.getString("title", "");
        description = i.getString("description", "");
        // Closes the dialog when either string is empty or missing, as both default to "".
        if (description.isEmpty() || title.isEmpty()) C0(false, false);
        return new Dialog(q0(), c0);
    }

    @Override
    public View X(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout to use as dialog
        final View v = inflater.inflate(R.layout.dialog_service_detail, container, false);
        // A transparent window background lets the layout draw its own shape.
        g0.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void j0(View view, Bundle savedInstanceState) {
        AppCompatTextView title_txt = view.findViewById(R.id.bonus_detail_title);
        AppCompatTextView desc_txt = view.findViewById(R.id.bonus_detail_description);
        title_txt.setText(this.title);
        desc_txt.setText(this.description);

    }
}
