/*
 * Shows a bottom sheet for confirming an electronic payment described by paymentInfo. Its
 * description and amount labels depend on paymentInfo.subtitle. The user picks a method, "CIB" or
 * "DAHABIA", through paired buttons and radio buttons, and can open the terms document. Confirm
 * requires a chosen method and the terms checkbox. It then writes the method into
 * paymentInfo.icon, sends EPAYMENT_CONFIRMATION to the navigator and dismisses.
 */
package app.ui.dialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.event.EventType;
import app.model.Summary;
import base.util.AppUtils;

public class PaymentDialog extends BaseSheetDialog implements View.OnClickListener {
    public TabLayout tabs;
    public List<Integer> pendingTabIds;
    public RadioButton posteRadio;
    public RadioButton cibRadio;
    public CheckBox termsCheck;
    public String selectedMethod;
    /**
     * Must be set before onCreateView runs, because its subtitle and value are read there without
     * a null check. The confirm handler writes the chosen method into its icon field.
     */
    public Summary paymentInfo;

    /**
     * Both radios are set explicitly on every call, so exactly one stays checked. "CIB" checks the
     * CIB radio; any other string checks the other radio.
     */
    public final void selectMethod(String method) {
        if (method.equals("CIB")) {
            posteRadio.setChecked(false);
            cibRadio.setChecked(true);
        } else {
            posteRadio.setChecked(true);
            cibRadio.setChecked(false);
        }
        selectedMethod = method;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_invoices_payment, container, false);

        tabs = view.findViewById(R.id.pager_tabs);
        posteRadio = view.findViewById(R.id.poste_radio_btn);
        cibRadio = view.findViewById(R.id.cib_radio_btn);
        termsCheck = view.findViewById(R.id.epaiement_check_terms);
        tabs.setVisibility(View.VISIBLE);

        view.findViewById(R.id.cib_btn).setOnClickListener(this);
        view.findViewById(R.id.poste_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.terms_conditions_url).setOnClickListener(this);
        posteRadio.setOnClickListener(this);
        cibRadio.setOnClickListener(this);

        pendingTabIds = new ArrayList<>();

        // Only the exact subtitle "RECHARGE" selects the recharge description; every other
        // subtitle gets the invoice description.
        final int textId = (paymentInfo.subtitle.equals("RECHARGE")) ? R.string.description_eflexy_epaiment
                : R.string.description_invoices_epaiment;

        pendingTabIds.add(textId);

        TabLayout.Tab tab = tabs.newTab();
        tab.setText(requireContext().getString(textId));
        tabs.addTab(tab, tabs.getTabCount() == 0);

        final DecimalFormat format = new DecimalFormat("");
        final TextView amountTxtView = view.findViewById(R.id.invoices_pay_amount);
        // This choice is keyed on "INVOICE" rather than "RECHARGE". A subtitle of "RECHARGE" gets
        // the flexy amount label, and a subtitle matching neither value gets the invoice
        // description with the flexy amount label.
        final int amountTextId = (paymentInfo.subtitle.equals("INVOICE"))
                ? R.string.display_invoices_pay_amount
                : R.string.display_invoices_flexy_amount;
        // The string resource acts as a format template, and the formatted value is inserted into
        // it.
        amountTxtView.setText(String.format(context.getString(amountTextId), format.format(paymentInfo.value)));

        return view;
    }

    @Override
    public void onClick(View view) {
        if ((view.getId() == R.id.cib_btn) || (view.getId() == R.id.cib_radio_btn)) {
            selectMethod("CIB");
        } else if ((view.getId() == R.id.poste_btn) || (view.getId() == R.id.poste_radio_btn)) {
            selectMethod("DAHABIA");
        } else if (view.getId() == R.id.terms_conditions_url) {
            try {
                // The current app language is put into the path, so the terms document matches the
                // UI language.
                String locale = AppUtils.getLanguage(requireActivity());
                String url = String.format("https://portal.example/%s/eflexy/terms/", locale);
                Uri pdfPath = Uri.parse(url);
                Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
                pdfIntent.setDataAndType(pdfPath, "application/pdf");
                startActivity(pdfIntent);
            } catch (Exception e) {
                // Any failure to open the document, such as no installed app able to view a PDF,
                // is only printed and the sheet stays open.
                e.printStackTrace();
            }
        } else if (view.getId() == R.id.confirm_btn) {
            boolean next = true;
            // The method is checked before the terms, so with neither set only the method toast
            // appears.
            if (selectedMethod == null || selectedMethod.isEmpty()) {
                Toast.makeText(getActivity(), R.string.description_eflexy_method, Toast.LENGTH_SHORT).show();
                next = false;
            } else if (!termsCheck.isChecked()) {
                Toast.makeText(getActivity(), R.string.alert_epayment_accept_terms, Toast.LENGTH_SHORT).show();
                next = false;
            }

            if (next) {
                // The chosen method is passed back through paymentInfo.icon, so the event receiver
                // can read it from the shared Summary object.
                paymentInfo.icon = selectedMethod;

                if (navigator != null) {
                    navigator.onEvent(EventType.EPAYMENT_CONFIRMATION, "invoices_payment_fragment");
                }
                dismiss();
            }
        } else if (view.getId() == R.id.cancel_btn) {
            dismiss();
        }
    }
}
