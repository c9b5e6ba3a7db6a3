/*
 * Bottom-sheet recharge dialog with up to three ways to top up: an adjustable e-payment amount, a
 * 14-digit scratch card typed into digit boxes or scanned through OcrActivity, and a list of
 * offers shown as tappable rows. onCreateView binds the views, routes every button and the digit
 * boxes to this instance, and adds the tabs; onTabSelected then shows one of the three containers.
 * The dialog does not perform the recharge itself: onClick stores the chosen data in public
 * fields, records the event in pendingAction and passes it to chargeListener. The shouldRefresh
 * flag set by each click branch decides whether the click closes the dialog, and onDismiss logs
 * analytics according to pendingAction.
 */
package app.ui.dialog;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;

import app.analytics.tracker.EventTracker;
import app.event.EventType;
import app.listener.EventListener;
import app.listener.OnPinBackListener;
import app.model.OfferBundle;
import app.model.PlanInfo;
import app.model.Offer;
import app.model.Summary;
import app.model.Usage;
import app.ui.otp.OtpFocusWatcher;
import base.util.AppUtils;

import com.brilerix.internet.ui.activities.OcrActivity;
import com.brilerix.internet.ui.controls.PinEditText.PinEditText;
import com.brilerix.kossayinfo.R;
import com.google.android.material.tabs.TabLayout;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener, tab listener and digit-box back listener, so every callback
 * comes back to the methods below.
 */
public class ChargeDialog extends BaseSheetDialog implements View.OnClickListener, TabLayout.BaseOnTabSelectedListener<TabLayout.Tab>, OnPinBackListener {

    public View cardContainer;
    public View epaiementContainer;
    public View tranquiloContainer;

    public AppCompatImageView flexyArrow;
    public AppCompatTextView epaiementAmount;
    public RelativeLayout epaiementHeader;

    public LinearLayout flexyContainer;

    public TabLayout tabLayout;

    public PinEditText pinDigit1;
    public PinEditText pinDigit2;
    public PinEditText pinDigit3;
    public PinEditText pinDigit4;
    public PinEditText pinDigit5;
    public PinEditText pinDigit6;
    public PinEditText pinDigit7;
    public PinEditText pinDigit8;
    public PinEditText pinDigit9;
    public PinEditText pinDigit10;
    public PinEditText pinDigit11;
    public PinEditText pinDigit12;
    public PinEditText pinDigit13;
    public PinEditText pinDigit14;

    /**
     * Decides the initial layout in onCreateView: hybrid shows the e-payment header, prepaid opens
     * the amount section; it must be set before the view is created.
     */
    public PlanInfo.PlanType paymentType;

    /**
     * Last event sent to chargeListener, or NONE if the user never confirmed anything; onDismiss
     * reads it to choose which analytics event to log.
     */
    public EventType pendingAction = EventType.NONE;

    public EventListener chargeListener;

    /**
     * Filled on e-payment confirmation with the rounded amount; reused if already present, created
     * only on the first confirmation.
     */
    public Summary eflexyRequest;

    /**
     * 0 while the amount section is collapsed, 1 while it is open; toggleFlexy flips it.
     */
    public int flexyState;

    /**
     * Set by each onClick branch; when true the click ends by dismissing the dialog, when false
     * the dialog stays open (stepping the amount, toggling, launching the scan, invalid e-payment
     * amount).
     */
    public boolean shouldRefresh;

    public List<Offer> tranquiloOffers;

    /**
     * Generated view ids of the offer rows, in the same order as tranquiloOffers, so index i of
     * one list matches index i of the other.
     */
    public List<Integer> tranquiloViewIds = new ArrayList<>();

    /**
     * Offer picked in onClick; onDismiss reads its price, category, name and code for the purchase
     * event.
     */
    public Offer selectedTranquilo;

    /**
     * Concatenation of the 14 digit boxes built on confirm, kept for the listener handling
     * SCRATCH_CONFIRMATION.
     */
    public String scratchNumber;

    /**
     * Logs a select_item event with category recharge each time the dialog is shown.
     */
    @Override
    public void show(FragmentManager fragmentManager, String className) {
        super.show(fragmentManager, className);
        Map<String, Object> params = AppUtils.mapOf("category", "recharge");
        EventTracker.getInstance(context).logEventWithParams("select_item", params);
    }

    /**
     * Appends a tab; the order of calls sets the positions onTabSelected switches on.
     */
    public final void addTab(String label) {
        TabLayout.Tab newTab = tabLayout.newTab();
        newTab.setText(label);
        tabLayout.addTab(newTab);
    }

    /**
     * Steps the e-payment amount by the given delta and keeps it inside 100..9900. Values outside
     * are clamped, for example 9900 + 100 = 10000 becomes 9900. A step upward that lands strictly
     * between 100 and 200 is written as 100 instead: from 50, +100 gives 150, which shows 100.
     */
    public final void adjustAmount(int multiplier) {
        String amountText = epaiementAmount.getText().toString();
        // Expects the field to hold an integer; onCreateView seeds it with 1000 and this method
        // only writes whole numbers.
        int currentValue = Integer.parseInt(amountText);
        int newValue = currentValue + (multiplier);
        if (newValue < 100 || newValue > 9900) {
            if (newValue < 100) {
                epaiementAmount.setText(String.valueOf(100));
            }

            if (newValue > 9900) {
                epaiementAmount.setText(String.valueOf(9900));
            }
        } else {
            if (newValue > 100 && newValue < 200 && multiplier > 0) {
                epaiementAmount.setText(String.valueOf(100));
            } else {
                epaiementAmount.setText(String.valueOf(newValue));
            }
        }
    }

    /**
     * Rotates the arrow and shows or hides the amount section based on the passed flexyState, not
     * the field. With state 0 the arrow turns 0 to 90 degrees over 600 ms and the container
     * becomes visible; with 1 it turns back and the container is hidden.
     */
    public final void toggleFlexy(final LinearLayout container, final AppCompatImageView arrow, int scheme, int flexyState) {
        float from = flexyState == 0 ? 0.0f : 90.0f;
        float to = flexyState == 0 ? 90.0f : 0.0f;

        ObjectAnimator animator = ObjectAnimator.ofFloat(arrow, "rotation", from, to);
        animator.setDuration(600);
        animator.start();

        if (flexyState == 0) {
            container.setVisibility(View.VISIBLE);
        } else {
            container.setVisibility(View.GONE);
        }

        // Only scheme 1 updates the field: it becomes (passed state + 1) % 2, so 0 gives 1 and 1
        // gives 0, ready for the next toggle.
        if (scheme == 1) {
            this.flexyState = (++flexyState) % 2;
        }
    }

    /**
     * Request code 20001 matches the one used when the capture button launches OcrActivity; other
     * codes are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // result of the OCR scratch card scan
            case 20001: {
                // A missing camera permission only shows a toast; any other result code, or a
                // result without the card-number extra, leaves the digit boxes unchanged.
                if (resultCode == OcrActivity.RESULT_NO_PERMISSION) {
                    Toast.makeText(context, getString(R.string.alert_message_no_permission_camera), Toast.LENGTH_LONG).show();
                } else if (resultCode == OcrActivity.RESULT_CODE_FOUND && data != null && data.hasExtra(OcrActivity.EXTRA_SCRATCH_CARD_NUMBER)) {
                    String scratchCardNumber = data.getStringExtra(OcrActivity.EXTRA_SCRATCH_CARD_NUMBER);
                    if (scratchCardNumber != null) {
                        // Removes all whitespace so a number read with spaces between groups still
                        // counts; for example "1234 5678 9012 34" becomes 14 characters.
                        scratchCardNumber = scratchCardNumber.trim().replaceAll("\\s+", "");
                        // Only a result of exactly 14 characters is copied, one character per box
                        // in order; other lengths are dropped.
                        if (scratchCardNumber.length() == 14) {
                            pinDigit1.setText(scratchCardNumber.substring(0, 1));
                            pinDigit2.setText(scratchCardNumber.substring(1, 2));
                            pinDigit3.setText(scratchCardNumber.substring(2, 3));
                            pinDigit4.setText(scratchCardNumber.substring(3, 4));
                            pinDigit5.setText(scratchCardNumber.substring(4, 5));

                            pinDigit6.setText(scratchCardNumber.substring(5, 6));
                            pinDigit7.setText(scratchCardNumber.substring(6, 7));
                            pinDigit8.setText(scratchCardNumber.substring(7, 8));
                            pinDigit9.setText(scratchCardNumber.substring(8, 9));
                            pinDigit10.setText(scratchCardNumber.substring(9, 10));

                            pinDigit11.setText(scratchCardNumber.substring(10, 11));
                            pinDigit12.setText(scratchCardNumber.substring(11, 12));
                            pinDigit13.setText(scratchCardNumber.substring(12, 13));
                            pinDigit14.setText(scratchCardNumber.substring(13, 14));
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fields are assigned here, so any method that touches a view field needs onCreateView to
        // have run first.
        View view = inflater.inflate(R.layout.dialog_charge, container, false);

        tabLayout = view.findViewById(R.id.pager_tabs);
        tabLayout.setVisibility(View.VISIBLE);

        // register as tab selection listener once
        tabLayout.addOnTabSelectedListener(this);

        // Buttons are all handled by onClick, which tells them apart by view id.
        view.findViewById(R.id.cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.confirm_btn).setOnClickListener(this);
        view.findViewById(R.id.plus_btn).setOnClickListener(this);
        view.findViewById(R.id.minus_btn).setOnClickListener(this);
        AppCompatImageButton captureButton = view.findViewById(R.id.capture_btn);
        captureButton.setOnClickListener(this);

        cardContainer = view.findViewById(R.id.card_container);
        epaiementContainer = view.findViewById(R.id.epaiement_container);
        tranquiloContainer = view.findViewById(R.id.tranquilo_container);

        // All three sections start hidden; selecting the first tab below makes the e-payment one
        // visible.
        cardContainer.setVisibility(View.GONE);
        epaiementContainer.setVisibility(View.GONE);
        tranquiloContainer.setVisibility(View.GONE);

        // Default before any click, though every onClick path sets it again.
        this.shouldRefresh = true;

        flexyArrow = view.findViewById(R.id.flexy_arrow);
        epaiementAmount = view.findViewById(R.id.epaiement_amount);
        epaiementHeader = view.findViewById(R.id.epaiement_header);
        flexyContainer = view.findViewById(R.id.eflexy_container);

        flexyArrow.setOnClickListener(this);
        epaiementHeader.setOnClickListener(this);
        view.findViewById(R.id.txt_flexy).setOnClickListener(this);
        view.findViewById(R.id.eflexy_confirm_btn).setOnClickListener(this);

        // The amount section starts closed and the e-payment amount starts at 1000.
        flexyState = 0;
        epaiementAmount.setText(String.valueOf(1000));

        epaiementHeader.setVisibility(View.GONE);
        if (PlanInfo.PlanType.hybrid.equals(paymentType)) {
            epaiementHeader.setVisibility(View.VISIBLE);
        }

        // Hidden first; for prepaid, toggleFlexy with state 0 opens it, rotates the arrow and sets
        // flexyState to 1.
        flexyContainer.setVisibility(View.GONE);
        if (PlanInfo.PlanType.prepaid.equals(paymentType)) {
            toggleFlexy(flexyContainer, flexyArrow, 1, flexyState);
        }

        pinDigit1 = view.findViewById(R.id.et1);
        pinDigit2 = view.findViewById(R.id.et2);
        pinDigit3 = view.findViewById(R.id.et3);
        pinDigit4 = view.findViewById(R.id.et4);
        pinDigit5 = view.findViewById(R.id.et5);
        pinDigit6 = view.findViewById(R.id.et6);
        pinDigit7 = view.findViewById(R.id.et7);
        pinDigit8 = view.findViewById(R.id.et8);
        pinDigit9 = view.findViewById(R.id.et9);
        pinDigit10 = view.findViewById(R.id.et10);
        pinDigit11 = view.findViewById(R.id.et11);
        pinDigit12 = view.findViewById(R.id.et12);
        pinDigit13 = view.findViewById(R.id.et13);
        pinDigit14 = view.findViewById(R.id.et14);

        pinDigit2.setOnEditBackListener(this);
        pinDigit3.setOnEditBackListener(this);
        pinDigit4.setOnEditBackListener(this);
        pinDigit5.setOnEditBackListener(this);

        pinDigit6.setOnEditBackListener(this);
        pinDigit7.setOnEditBackListener(this);
        pinDigit8.setOnEditBackListener(this);
        pinDigit9.setOnEditBackListener(this);

        pinDigit10.setOnEditBackListener(this);
        pinDigit11.setOnEditBackListener(this);
        pinDigit12.setOnEditBackListener(this);
        pinDigit13.setOnEditBackListener(this);
        pinDigit14.setOnEditBackListener(this);

        // Each watcher gets the previous, current and next box, chaining the 14 boxes for focus
        // movement; the first has no previous box.
        pinDigit1.addTextChangedListener(new OtpFocusWatcher(null, pinDigit1, pinDigit2));
        pinDigit2.addTextChangedListener(new OtpFocusWatcher(pinDigit1, pinDigit2, pinDigit3));
        pinDigit3.addTextChangedListener(new OtpFocusWatcher(pinDigit2, pinDigit3, pinDigit4));
        pinDigit4.addTextChangedListener(new OtpFocusWatcher(pinDigit3, pinDigit4, pinDigit5));
        pinDigit5.addTextChangedListener(new OtpFocusWatcher(pinDigit4, pinDigit5, pinDigit6));
        pinDigit6.addTextChangedListener(new OtpFocusWatcher(pinDigit5, pinDigit6, pinDigit7));
        pinDigit7.addTextChangedListener(new OtpFocusWatcher(pinDigit6, pinDigit7, pinDigit8));
        pinDigit8.addTextChangedListener(new OtpFocusWatcher(pinDigit7, pinDigit8, pinDigit9));
        pinDigit9.addTextChangedListener(new OtpFocusWatcher(pinDigit8, pinDigit9, pinDigit10));
        pinDigit10.addTextChangedListener(new OtpFocusWatcher(pinDigit9, pinDigit10, pinDigit11));
        pinDigit11.addTextChangedListener(new OtpFocusWatcher(pinDigit10, pinDigit11, pinDigit12));
        pinDigit12.addTextChangedListener(new OtpFocusWatcher(pinDigit11, pinDigit12, pinDigit13));
        pinDigit13.addTextChangedListener(new OtpFocusWatcher(pinDigit12, pinDigit13, pinDigit14));
        // The last box is given no current or next box.
        pinDigit14.addTextChangedListener(new OtpFocusWatcher(pinDigit13, null, null));

        // Tab order must match the positions handled in onTabSelected(): 0 e-payment, 1 card, 2 offers.
        addTab(getString(R.string.display_epaiement));
        // TabLayout selects the first tab added to an empty layout and the listener is already
        // registered, so onTabSelected runs for position 0 during this call; getView() is still
        // null at that point, which is why onTabSelected checks it.
        addTab(getString(R.string.display_card));

        // Reset on every view creation so ids from an earlier view never match the new rows.
        tranquiloViewIds = new ArrayList<>();
        // The offers tab, at position 2, exists only when there is at least one offer; with null
        // or an empty list only two tabs are added.
        if (this.tranquiloOffers != null && this.tranquiloOffers.size() > 0) {
            addTab(getString(R.string.display_tranquilo));

            // Pattern "#" prints whole numbers without a decimal part, so a free amount of 500.0
            // is shown as 500.
            DecimalFormat df = new DecimalFormat("#");
            LinearLayout tranquiloSubContainer = view.findViewById(R.id.tranquilo_sub_container);

            for (int i = 0, size = tranquiloOffers.size(); i < size; i++) {
                Offer offer = tranquiloOffers.get(i);

                // The amount shown is the free usage of the offer's money bundle, or 0 when the
                // offer has none.
                double amount = 0;
                OfferBundle bundle = offer.findBundle(Usage.UsageType.money);
                if (bundle != null) {
                    amount = bundle.freeUsageAmount;
                }

                View offerView = inflater.inflate(R.layout.item_tranquilo, tranquiloSubContainer, false);
                tranquiloSubContainer.addView(offerView);
                offerView.setOnClickListener(this);

                // A fresh id per row lets onClick tell offer rows apart from the fixed buttons.
                offerView.setId(View.generateViewId());

                // Appended in loop order, keeping the id at index i paired with
                // tranquiloOffers.get(i).
                tranquiloViewIds.add(offerView.getId());

                TextView amountView = offerView.findViewById(R.id.tranquilo_amount);
                amountView.setText(df.format(amount));
            }

            tranquiloSubContainer.invalidate();
        }

        // Moves the tab indicator to the first tab without animation.
        tabLayout.setScrollPosition(0, 0.0f, true, true);

        return view;
    }

    /**
     * Offer rows are checked first by id; every other view is matched against the fixed button
     * ids.
     */
    @Override
    public void onClick(View view) {
        // Finds the tapped row's index and uses the same index in tranquiloOffers.
        if (tranquiloViewIds.contains(view.getId())) {
            for (int i = 0, size = tranquiloViewIds.size(); i < size; i++) {
                int id = tranquiloViewIds.get(i);
                if (id == view.getId()) {
                    // Guards against an index beyond the offer list; without a listener the offer
                    // is remembered but no event is sent.
                    if (i < tranquiloOffers.size()) {
                        this.selectedTranquilo = tranquiloOffers.get(i);
                        if (chargeListener != null) {
                            pendingAction = EventType.TRANQUILO_CONFIRMATION;
                            chargeListener.onEvent(EventType.TRANQUILO_CONFIRMATION, "charge_fragment");
                        }
                    }
                    break;
                }
            }

            // A tapped offer row always closes the dialog.
            this.shouldRefresh = true;
        } else {
            if (view.getId() == R.id.confirm_btn) {
                // A box with null text contributes an empty string, so the joined number is
                // shorter than 14 and is rejected below.
                String et1 = pinDigit1.getText() != null ? AppUtils.textOf(pinDigit1) : "";
                String et2 = pinDigit2.getText() != null ? AppUtils.textOf(pinDigit2) : "";
                String et3 = pinDigit3.getText() != null ? AppUtils.textOf(pinDigit3) : "";
                String et4 = pinDigit4.getText() != null ? AppUtils.textOf(pinDigit4) : "";
                String et5 = pinDigit5.getText() != null ? AppUtils.textOf(pinDigit5) : "";

                String et6 = pinDigit6.getText() != null ? AppUtils.textOf(pinDigit6) : "";
                String et7 = pinDigit7.getText() != null ? AppUtils.textOf(pinDigit7) : "";
                String et8 = pinDigit8.getText() != null ? AppUtils.textOf(pinDigit8) : "";
                String et9 = pinDigit9.getText() != null ? AppUtils.textOf(pinDigit9) : "";
                String et10 = pinDigit10.getText() != null ? AppUtils.textOf(pinDigit10) : "";

                String et11 = pinDigit11.getText() != null ? AppUtils.textOf(pinDigit11) : "";
                String et12 = pinDigit12.getText() != null ? AppUtils.textOf(pinDigit12) : "";
                String et13 = pinDigit13.getText() != null ? AppUtils.textOf(pinDigit13) : "";
                String et14 = pinDigit14.getText() != null ? AppUtils.textOf(pinDigit14) : "";

                StringBuilder builder = new StringBuilder();
                builder.append(et1);
                builder.append(et2);
                builder.append(et3);
                builder.append(et4);
                builder.append(et5);

                builder.append(et6);
                builder.append(et7);
                builder.append(et8);
                builder.append(et9);
                builder.append(et10);

                builder.append(et11);
                builder.append(et12);
                builder.append(et13);
                builder.append(et14);

                this.scratchNumber = builder.toString();

                // Fourteen digit characters with a listener present send SCRATCH_CONFIRMATION; a
                // missing listener shows the incorrect-scratch toast instead.
                if (this.scratchNumber.length() == 14) {
                    if (TextUtils.isDigitsOnly(this.scratchNumber)) {
                        if (chargeListener != null) {
                            pendingAction = EventType.SCRATCH_CONFIRMATION;
                            chargeListener.onEvent(EventType.SCRATCH_CONFIRMATION, "charge_fragment");
                        } else {
                            Toast.makeText(context, R.string.alert_message_incorrect_scratch, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Fewer than 14 characters (a box left empty) shows the toast, and the dialog
                    // still closes since shouldRefresh becomes true.
                    Toast.makeText(context, R.string.alert_message_incorrect_scratch, Toast.LENGTH_LONG).show();
                }

                this.shouldRefresh = true;
            } else if (view.getId() == R.id.flexy_arrow || view.getId() == R.id.txt_flexy) {
                // Toggles from the current field value and keeps the dialog open.
                toggleFlexy(flexyContainer, flexyArrow, 1, flexyState);
                this.shouldRefresh = false;
            } else if (view.getId() == R.id.epaiement_header) {
                if (this.chargeListener != null) {
                    pendingAction = EventType.REDIRECT_INVOICES;
                    this.chargeListener.onEvent(EventType.REDIRECT_INVOICES, "charge_fragment");
                }

                this.shouldRefresh = true;
            } else if (view.getId() == R.id.minus_btn) {
                adjustAmount(-100);
                this.shouldRefresh = false;
            } else if (view.getId() == R.id.plus_btn) {
                adjustAmount(100);
                this.shouldRefresh = false;
            } else if (view.getId() == R.id.eflexy_confirm_btn) {
                // First parses the text as a number; a parse failure shows a toast and skips the
                // rest with the dialog left open.
                boolean isEpayement = true;
                try {
                    Double.parseDouble(epaiementAmount.getText().toString());
                } catch (Exception e) {
                    isEpayement = false;
                    Toast.makeText(getContext(), R.string.alert_epayment_amount, Toast.LENGTH_SHORT).show();
                }

                if (isEpayement) {
                    double charge = 0;
                    int chargeEpayement = Integer.parseInt(epaiementAmount.getText().toString());
                    // Accepted range on confirm is 50..9900; out-of-range values are reset to the
                    // nearest bound with a toast and the dialog stays open, for example 12000
                    // becomes 9900.
                    if (chargeEpayement < 50) {
                        epaiementAmount.setText(String.valueOf(50));
                        Toast.makeText(getContext(), R.string.alert_epayment_amount_min, Toast.LENGTH_SHORT).show();
                        isEpayement = false;
                    } else if (chargeEpayement > 9900) {
                        epaiementAmount.setText(String.valueOf(9900));
                        Toast.makeText(getContext(), R.string.alert_epayment_amount_max, Toast.LENGTH_SHORT).show();
                        isEpayement = false;
                    } else {
                        isEpayement = true;
                    }

                    if (isEpayement) {
                        // Keeps up to two decimals rounding up; the result is formatted for the
                        // default locale, so a decimal comma is turned into a dot before parsing
                        // back to double. An amount of 1000 passes through as 1000.0.
                        DecimalFormat format = new DecimalFormat("###.##");
                        format.setRoundingMode(RoundingMode.UP);
                        charge = Double.parseDouble(format.format(Double.parseDouble(epaiementAmount.getText().toString())).replace(',', '.'));

                        if (eflexyRequest == null) {
                            eflexyRequest = new Summary();
                        }

                        // Chained calls put the label RECHARGE and the rounded amount on the
                        // shared request.
                        eflexyRequest.subtitle("RECHARGE").value(charge);

                        if (this.chargeListener != null) {
                            pendingAction = EventType.EFLEXY_CONFIRMATION;
                            this.chargeListener.onEvent(EventType.EFLEXY_CONFIRMATION, "charge_fragment");
                        }
                    }
                }

                // The dialog closes only when the amount passed all checks.
                this.shouldRefresh = isEpayement;
            } else if (view.getId() == R.id.capture_btn) {
                // The result arrives in onActivityResult under the same request code; the dialog
                // stays open to receive it.
                startActivityForResult(new Intent(context, OcrActivity.class), 20001);
                this.shouldRefresh = false;
            } else if (view.getId() == R.id.cancel_btn) {
                this.shouldRefresh = true;
            }
        }

        // Single exit point: every branch above only sets the flag, and dismissal happens here.
        if (this.shouldRefresh) {
            this.dismiss();
        }
    }

    /**
     * NONE means no confirmation was sent, logged as close_item; an offer confirmation is logged
     * as a purchase with the offer's code and its French name. Other pending actions log nothing
     * here.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (pendingAction == EventType.NONE) {
            Map<String, Object> params = AppUtils.mapOf("category", "recharge");
            EventTracker.getInstance(context).logEventWithParams("close_item", params);
        } else if (pendingAction == EventType.TRANQUILO_CONFIRMATION) {
            Map<String, Object> params = new HashMap<>();
            params.put("price", selectedTranquilo.price);
            params.put("category", selectedTranquilo.category.toString());
            params.put("name", selectedTranquilo.name.getText("fr"));
            EventTracker.getInstance(context).logCodedEventWithParams("purchase", selectedTranquilo.getCode(), params);
        }
    }

    /**
     * Each position shows only its own container and asks the listener to close the keyboard;
     * position 2 exists only when offers were loaded.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions follow the order the tabs were added in onCreateView.
        if (tab.getPosition() == 0) {
            cardContainer.setVisibility(View.GONE);
            epaiementContainer.setVisibility(View.VISIBLE);
            tranquiloContainer.setVisibility(View.GONE);

            if (this.chargeListener != null) {
                this.chargeListener.onEvent(EventType.CLOSE_KEYBOARD, "charge_fragment");
            }
        } else if (tab.getPosition() == 1) {
            cardContainer.setVisibility(View.VISIBLE);
            epaiementContainer.setVisibility(View.GONE);
            tranquiloContainer.setVisibility(View.GONE);

            if (this.chargeListener != null) {
                this.chargeListener.onEvent(EventType.CLOSE_KEYBOARD, "charge_fragment");
            }
        } else if (tab.getPosition() == 2) {
            cardContainer.setVisibility(View.GONE);
            epaiementContainer.setVisibility(View.GONE);
            tranquiloContainer.setVisibility(View.VISIBLE);

            if (this.chargeListener != null) {
                this.chargeListener.onEvent(EventType.CLOSE_KEYBOARD, "charge_fragment");
            }
        }

        // Lets the sheet resize to the newly visible section; the view is null during the first
        // selection inside onCreateView.
        if (getView() != null) {
            wrapSheet(getView());
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {}

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {}

}
