/*
 * Shows a bottom sheet that lets the user pick one phone number, either typed by hand or taken
 * from the device contacts, and reports the outcome to the navigator when the sheet closes. The
 * sheet starts on the actions panel. The phone button switches to the manual-entry panel, and the
 * contact button first obtains READ_CONTACTS and then launches the system contact picker. Both
 * paths end in showContacts, which lists the candidate numbers, preselects the first one and
 * switches to the confirm panel. Confirming sets result to POSITIVE before dismissal, and
 * onDismiss forwards result and tag to the navigator; the caller then reads getSelectedNumber.
 */
package app.ui.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.brilerix.kossayinfo.R;

import java.util.List;

import app.event.EventType;
import app.model.StringList;
import app.ui.base.BaseActivity;
import base.util.AppUtils;

/**
 * Deprecation warnings are suppressed because the class relies on the fragment-level
 * startActivityForResult, onActivityResult and requestPermissions calls.
 */
@SuppressWarnings("deprecation")
public class ContactDialog extends BaseSheetDialog
        implements View.OnClickListener, TextView.OnEditorActionListener {

    public TextView titleView;
    public EditText numberInput;
    public String titleText;
    public String resultTag;
    /**
     * Stays NONE unless the confirm button is pressed, so cancelling or dismissing the sheet any
     * other way reports NONE from onDismiss.
     */
    public EventType result = EventType.NONE;
    public boolean useTitleResId;
    /**
     * Holds the raw number chosen in showContacts. It stays null until showContacts has listed at
     * least one number.
     */
    public String selectedNumber;
    public int titleResId;

    /**
     * May be called before the view exists. The resource id and flag are kept so onCreateView can
     * apply the title later. If an activity is already attached, the string is resolved at once
     * and the flag is cleared so onCreateView uses titleText instead.
     */
    public void setTitleRes(int titleRes) {
        titleResId = titleRes;
        useTitleResId = true;

        // Without an activity the title is applied from the resource id in onCreateView
        if (getActivity() == null) return;
        titleText = getActivity().getResources().getString(titleRes);
        useTitleResId = false;
        if (titleView != null && (titleText != null) && !titleText.isEmpty()) {
            titleView.setText(titleText);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 is the one both contact-picker launches use, so results from other
        // requests are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            StringList numbers = AppUtils.getContactNumbers(context, data);
            if (numbers != null) {
                showContacts(numbers);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_contact, container, false);

        titleView = view.findViewById(R.id.contact_title);
        numberInput = view.findViewById(R.id.number_edittext);

        // Only the actions panel is visible at first. The phone and confirm panels are revealed
        // later by onClick and showContacts.
        view.findViewById(R.id.phone_container).setVisibility(View.GONE);
        view.findViewById(R.id.confirm_container).setVisibility(View.GONE);
        view.findViewById(R.id.actions_container).setVisibility(View.VISIBLE);

        // A pending resource id from setTitleRes takes precedence; otherwise a resolved titleText
        // is used. If neither was set, the layout's own text remains.
        if (useTitleResId)
            titleView.setText(titleResId);
        else if (titleText != null)
            titleView.setText(titleText);

        numberInput.setOnEditorActionListener(this);

        view.findViewById(R.id.phone_btn).setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.contact_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked again here instead of reading grantResults, so the picker
        // opens only if READ_CONTACTS is actually held now.
        if (AppUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // Uses the same request code 2 that onActivityResult filters on. A failed launch
                // is swallowed and leaves the sheet unchanged.
                startActivityForResult(intent, 2);
            } catch (Exception e) {
                // ignored
            }
        } else {
            Toast.makeText(context, getString(R.string.alert_message_no_permission_contact), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.contact_btn) {
            if (!AppUtils.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
                // Asks for the permission with code 1. The picker is then opened from
                // onRequestPermissionsResult rather than here.
                requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 1);
            } else {
                try {
                    Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                    startActivityForResult(intent, 2);
                } catch (Exception e) {
                    // ignored
                }
            }
        } else if (view.getId() == R.id.phone_btn) {
            // Without a view there are no panels to swap, so the click is dropped.
            if (getView() != null) {
                getView().findViewById(R.id.actions_container).setVisibility(View.GONE);
                getView().findViewById(R.id.phone_container).setVisibility(View.VISIBLE);
            } else {
                return;
            }
            // wrapSheet runs after the visibility swap so it works on the manual-entry layout.
            // Focus and the keyboard follow so the user can type straight away.
            wrapSheet(getView());
            numberInput.requestFocus();
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showKeyboard(numberInput);
            }
        } else if (view.getId() == R.id.confirm_btn) {
            // Set before dismiss because onDismiss reads result to report the outcome.
            result = EventType.POSITIVE;
            dismiss();
        } else if (view.getId() == R.id.cancel_btn) {
            dismiss();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A null or empty resultTag falls back to the fixed tag "contact_fragment_dialog".
        String tag = resultTag != null && !resultTag.isEmpty() ? resultTag : "contact_fragment_dialog";
        if (navigator != null) {
            navigator.onEvent(result, tag);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        if (view.getId() == R.id.number_edittext) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Only IME_ACTION_DONE on the number field is handled. An invalid entry shows a
                // toast and keeps the panel open, but the action is still consumed by returning
                // true.
                if (!AppUtils.isValidNumber(view.getText().toString())) {
                    Toast.makeText(context, getString(R.string.alert_message_invalid_number), Toast.LENGTH_LONG).show();
                } else {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideKeyboard(view);
                    }

                    StringList numbers = new StringList();
                    // A typed number becomes a one-item list in international form, so manual
                    // entry and the contact picker both go through showContacts.
                    numbers.add(AppUtils.toInternational(view.getText().toString()));
                    showContacts(numbers);
                }
                return true;
            }
        }
        return false;
    }

    public String getSelectedNumber() {
        // The stored number is normalized only when read; it is null if showContacts never ran.
        return AppUtils.normalizeNumber(selectedNumber);
    }

    public final void showContacts(StringList numbers) {
        if (getView() != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            LinearLayout numbersContainer = getView().findViewById(R.id.number_container);
            // Clearing the container first means repeated calls replace the rows instead of
            // appending to them.
            numbersContainer.removeAllViews();

            List<String> items = numbers.items;
            // A null items list gives zero rows, yet the confirm panel is still shown and
            // selectedNumber keeps its previous value. With three numbers, three rows are added
            // and only the first is marked selected.
            int size = items != null ? items.size() : 0;
            for (int i = 0; i < size; i++) {
                LinearLayout childView = (LinearLayout) inflater.inflate(R.layout.item_flexy_contact, numbersContainer, false);
                childView.setTag("contact_view");
                numbersContainer.addView(childView);

                String number = numbers.items.get(i);
                ((TextView) childView.findViewById(R.id.contact_txt))
                        .setText(AppUtils.formatNumber(number));

                // The first number becomes the default selection.
                if (i == 0) {
                    selectedNumber = number;
                    ((AppCompatImageView) childView.findViewById(R.id.contact_img))
                            .setImageResource(R.drawable.contact_selected);
                } else {
                    ((AppCompatImageView) childView.findViewById(R.id.contact_img))
                            .setImageResource(R.drawable.contact_unselected);
                }

                // Each row gets its own listener that holds this dialog, the container, the row's
                // raw number and the row view.
                childView.setOnClickListener(new ContactDialogClickListener(
                        this, numbersContainer, number, childView));
            }

            // Switches to the confirm panel whatever panel was showing before, then resizes the
            // sheet to fit it.
            getView().findViewById(R.id.phone_container).setVisibility(View.GONE);
            getView().findViewById(R.id.actions_container).setVisibility(View.GONE);
            getView().findViewById(R.id.confirm_container).setVisibility(View.VISIBLE);

            wrapSheet(getView());
        }
    }
}
