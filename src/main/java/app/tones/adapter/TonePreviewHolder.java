/*
 * Binds one tone preview card and turns taps on it into listener calls. bind stores the tone,
 * status, position and outer selection that onClick later reads. It then sets the name, singer,
 * price and validity text and the button icons, which differ for the presented status, for linked
 * tones and for all others. A selected tone also shows the player area and raises the card.
 * updatePlayback applies TaggedValue payloads keyed progress, duration or state to the progress
 * bar, the time labels, the play icon and a ripple loading view; its collapse and reset states
 * rebind from the stored fields, so bind must have run first.
 */
package app.tones.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.event.ActionType;
import app.listener.ActionListener;
import app.player.TaggedValue;
import app.model.Offer.PeriodUnit;
import app.service.tone.Tone;
import app.util.text.DateUtils;
import base.util.AppUtils;

import com.brilerix.internet.ui.controls.RippleRelativeLayout;
import com.brilerix.kossayinfo.R;

import java.text.DecimalFormat;
import java.util.Date;

public class TonePreviewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public final Context context;
    public final ActionListener listener;

    public int position, selectedPosition;
    public Tone tone;
    /**
     * Only the value presented changes behaviour here; ToneListAdapter binds with none.
     */
    public String status;

    public TonePreviewHolder(Context context, @NonNull View itemView, ActionListener listener) {
        super(itemView);
        this.context = context;
        this.listener = listener;

        // The whole card catches taps outside the three buttons, and each button is wired only if
        // the layout contains it.
        itemView.setOnClickListener(this);
        if (itemView.findViewById(R.id.play_btn) != null) {
            itemView.findViewById(R.id.play_btn).setOnClickListener(this);
        }
        if (itemView.findViewById(R.id.download_btn) != null) {
            itemView.findViewById(R.id.download_btn).setOnClickListener(this);
        }
        if (itemView.findViewById(R.id.gift_btn) != null) {
            itemView.findViewById(R.id.gift_btn).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_btn) {
            // Button actions run only for a selected tone. Download becomes DECLINE for a
            // presented tone, DELETE for a linked one and DOWNLOAD otherwise.
            if (tone.selected && listener != null) {
                // download pressed
                listener.onAction(selectedPosition, position,
                        "presented".equals(status) ? ActionType.DECLINE : (tone.linked ? ActionType.DELETE : ActionType.DOWNLOAD));
            }
        } else if (v.getId() == R.id.gift_btn) {
            // For a presented tone, gift becomes VALIDATE, which matches the ok icon that bind
            // sets.
            if (tone.selected && listener != null) {
                // gift pressed
                listener.onAction(selectedPosition, position,
                        "presented".equals(status) ? ActionType.VALIDATE : ActionType.GIFT);
            }
        } else if (v.getId() == R.id.play_btn) {
            if (tone.selected && listener != null) {
                // play pressed
                listener.onAction(selectedPosition, position, ActionType.PLAY);
            }
        } else {
            // tone selected
            if (listener != null) {
                // With no outer selection (-1), the tap returns the tone itself through onResult;
                // otherwise it asks for a DETAIL action at both indexes.
                if (selectedPosition == -1) {
                    listener.onResult(itemView, tone);
                } else {
                    // trigger detail action
                    listener.onAction(selectedPosition, position, ActionType.DETAIL);
                }
            }
        }
    }

    public void bind(int selectedPosition, int position, String status, Tone item) {
        this.tone = item;
        this.status = status;
        this.position = position;
        this.selectedPosition = selectedPosition;

        // price format
        DecimalFormat df = new DecimalFormat("#.##");
        String priceFormat = context.getString(R.string.double_dinar_unit_space);

        // duration format
        String durationFormat = PeriodUnit.getValidityLabel(context, item.durationUnit);

        // views
        View player = itemView.findViewById(R.id.tone_player);
        TextView name = itemView.findViewById(R.id.tone_name);
        TextView price = itemView.findViewById(R.id.tone_price);
        TextView singer = itemView.findViewById(R.id.tone_singer);
        TextView validity = itemView.findViewById(R.id.tone_validity);
        AppCompatImageView gift = itemView.findViewById(R.id.gift_btn);
        AppCompatImageView download = itemView.findViewById(R.id.download_btn);

        if (name != null) {
            name.setText(item.name);
        }

        if (singer != null) {
            // set singer label
            if ("presented".equals(status)) {
                // set from number
                singer.setText(item.fromNumber);
            } else {
                singer.setText(item.singerName);
            }
        }

        // The price slot has three cases: a presented tone shows the offered-on label, a linked
        // tone shows the until label, and any other tone shows its price in the spaced dinar
        // format.
        if (price != null) {
            // set price
            if ("presented".equals(status)) {
                // set the offered on label
                price.setText(R.string.display_offeredon);
            } else {
                if (item.linked) {
                    // set the until label
                    price.setText(R.string.display_until);
                } else {
                    price.setText(String.format(priceFormat, df.format(item.price)));
                }
            }
        }

        // The validity slot pairs with the price label: presented shows presentInitTime, and
        // linked shows expiryDate as yyyy-MM-dd; otherwise durationValue goes into the period
        // label for durationUnit.
        if (validity != null) {
            // set validity
            if ("presented".equals(status)) {
                // set offered on date
                validity.setText(DateUtils.formatDate(item.presentInitTime, "yyyy-MM-dd"));
            } else {
                if (item.linked) {
                    // format until date
                    validity.setText(DateUtils.formatDate(item.expiryDate, "yyyy-MM-dd"));
                } else {
                    validity.setText(String.format(durationFormat, df.format((double) item.durationValue)));
                }
            }
        }

        // Presented tones get the ok and delete icons, matching VALIDATE and DECLINE in onClick;
        // other tones get gift, plus delete when linked or download when not.
        if (download != null) {
            if ("presented".equals(status)) {
                gift.setImageResource(R.drawable.ic_rbt_ok);
                download.setImageResource(R.drawable.ic_rbt_delete);
            } else {
                gift.setImageResource(R.drawable.ic_rbt_gift);
                download.setImageResource(item.linked ? R.drawable.ic_rbt_delete : R.drawable.ic_rbt_download);
            }
        }

        // The card's look follows selection: the player is shown, elevation is 3dp and, except for
        // one brand checked by name, the background is the component colour; an unselected tone
        // reverses all three.
        if (player != null) {
            // player visibility
            player.setVisibility(item.selected ? View.VISIBLE : View.GONE);
            // toggle card elevation
            if (itemView instanceof CardView) {
                ((CardView) itemView).setCardElevation(item.selected ? AppUtils.dpToPx(context, 3) : 0);
            }
            if (!"izzy".equals(AppUtils.getBrand(context))) {
                // toggle current backgound
                itemView.findViewById(R.id.background_item).setBackgroundResource(
                        AppUtils.getThemeResourceId(context, item.selected ? R.attr.componentBackgroundColor : R.attr.backgroundColor)
                );
            }
        }
    }

    /**
     * Applies one playback payload; values other than a TaggedValue, and unknown keys or value
     * types, are ignored.
     */
    public void updatePlayback(Object payload) {
        // Nothing is applied when the layout has no play button.
        ImageView play = itemView.findViewById(R.id.play_btn);
        if (play == null) {
            return;
        }
        if (payload instanceof TaggedValue) {
            TaggedValue pair = (TaggedValue) payload;
            String key = pair.tag;
            Object value = pair.value;
            // A progress value implies playback is running, so the icon switches to pause.
            if ("progress".equals(key) && value instanceof Long) {
                updateProgress(((Long) value).intValue());
                play.setImageResource(R.drawable.ic_rbt_pause);
            } else if ("duration".equals(key) && value instanceof Long) {
                // The duration becomes the bar's maximum so that progress values map onto it, and
                // it is written as mm:ss from a Date built from the value, so it is read as
                // milliseconds.
                int duration = ((Long) value).intValue();
                ProgressBar progressBar = itemView.findViewById(R.id.tone_progress);
                TextView durationText = itemView.findViewById(R.id.tone_track_duration);
                // Comparing with the bar's current max skips redrawing when the duration is
                // unchanged; progressBar is read here before its own null check.
                if (durationText != null && progressBar.getMax() != duration) {
                    durationText.setText(DateUtils.formatDate(new Date(duration), "mm:ss"));
                }
                if (progressBar != null && progressBar.getMax() != duration) {
                    progressBar.setMax(duration);
                }
            } else if ("state".equals(key) && value instanceof String) {
                // Each state sets the loading ripple and the play icon together; a state not
                // listed here is ignored.
                switch (value.toString()) {
                    case "preparing":
                        setLoading(true);
                        play.setImageResource(R.drawable.ic_rbt_play);
                        // loading
                        break;
                    case "playing":
                        setLoading(false);
                        play.setImageResource(R.drawable.ic_rbt_pause);
                        // pause
                        break;
                    case "paused":
                        setLoading(false);
                        play.setImageResource(R.drawable.ic_rbt_play);
                        // play
                        break;
                    // Stopped resets the progress and loading but leaves the play icon as it was.
                    case "stopped":
                        updateProgress(0);
                        setLoading(false);
                        // play
                        break;
                    // Rebinding with the stored fields reapplies the visibility, elevation and
                    // background that depend on selection.
                    case "collapse":
                        // bind again
                        bind(selectedPosition, position, status, tone);
                        break;
                    case "reset":
                        // Reset restores the play icon after bind, because bind never sets that
                        // icon.
                        updateProgress(0);
                        bind(selectedPosition, position, status, tone);
                        ((AppCompatImageView) itemView.findViewById(R.id.play_btn)).setImageResource(R.drawable.ic_rbt_play);
                        break;
                }
            }
        }
    }

    /**
     * Shows the same value on the bar and as mm:ss text from a Date, so zero resets both.
     */
    private void updateProgress(int progress) {
        // views
        ProgressBar progressBar = itemView.findViewById(R.id.tone_progress);
        TextView currentText = itemView.findViewById(R.id.tone_track_current);

        // update current time
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
        if (currentText != null) {
            currentText.setText(DateUtils.formatDate(new Date(progress), "mm:ss"));
        }
    }

    private void setLoading(boolean loading) {
        // views
        ImageView play = itemView.findViewById(R.id.play_btn);
        RippleRelativeLayout loadingView = itemView.findViewById(R.id.tone_loading);

        // Returning when the ripple already matches the requested state keeps repeated state
        // payloads from restarting the animation.
        if (play == null || loadingView == null || loadingView.rippleRunning == loading) {
            return;
        }
        if (loading) {
            // INVISIBLE rather than GONE keeps each view's layout space while the play button and
            // the loading view swap.
            play.setVisibility(View.INVISIBLE);
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startRipple();
        } else {
            play.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.INVISIBLE);
            if (loadingView.rippleRunning) {
                loadingView.rippleAnimator.end();
                loadingView.rippleRunning = false;
            }
        }
    }
}
