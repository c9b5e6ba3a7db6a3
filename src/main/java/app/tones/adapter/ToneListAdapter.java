/*
 * Shows a list of Tone items as plain tone rows or preview rows, with a single empty-message row
 * when there are no tones. Every non-empty row uses the one view type fixed at construction, so a
 * list is entirely plain or entirely preview. Plain rows are filled directly here, while preview
 * rows are passed to TonePreviewHolder.bind together with the outer selectedPosition. Partial
 * updates come through the payload overload, which hands each payload to the preview holder's
 * updatePlayback instead of doing a full rebind.
 */
package app.tones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.service.tone.Tone;
import app.ui.holder.EmptyViewHolder;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class ToneListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_TYPE_EMPTY = 20000;
    private static final int ITEM_TYPE_TONE = 20001;
    private static final int ITEM_TYPE_PREVIEW = 20002;

    public final Context context;
    /**
     * Fixed per adapter; getItemViewType returns it for every row whenever tones is non-empty.
     */
    public final int itemViewType;

    public List<Tone> tones;

    /**
     * Passed to holders as the outer index. While it is -1, TonePreviewHolder reports a tap on the
     * card through onResult instead of a DETAIL action.
     */
    public int selectedPosition = -1;

    // external listener
    public ActionListener listener;

    public ToneListAdapter(Context context, List<Tone> tones) {
        this.tones = tones;
        this.context = context;
        this.itemViewType = ITEM_TYPE_TONE;
    }

    public ToneListAdapter(Context context, List<Tone> tones, int itemViewType) {
        // The given type replaces the default tone type for all non-empty rows.
        this.itemViewType = itemViewType;
        this.tones = null;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == ITEM_TYPE_EMPTY) {
            view = inflater.inflate(R.layout.item_empty, parent, false);
            return new EmptyViewHolder(view);
        } else if (viewType == ITEM_TYPE_PREVIEW) {
            view = inflater.inflate(R.layout.item_tone_preview, parent, false);
            return new TonePreviewHolder(context, view, listener);
        }
        view = inflater.inflate(R.layout.item_tone, parent, false);
        return new ToneViewHolder(context, view, listener);
    }

    @Override
    public int getItemCount() {
        // A null or empty list still yields one row, for the empty message.
        return tones == null || tones.size() == 0 ? 1 : tones.size();
    }

    @Override
    public int getItemViewType(int position) {
        return tones == null || tones.size() == 0 ? ITEM_TYPE_EMPTY : itemViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are told apart by class, so this follows whatever onCreateViewHolder built for
        // the type.
        if (holder instanceof EmptyViewHolder) {
            ((EmptyViewHolder) holder).setEmptyText(context.getString(R.string.description_empty_tones));
        } else if (holder instanceof ToneViewHolder) {
            ToneViewHolder toneHolder = (ToneViewHolder) holder;
            Tone tone = tones.get(position);
            toneHolder.tone = tone;
            toneHolder.childIndex = position;
            // The holder records the outer selection as its group index and this row's position as
            // its child index.
            toneHolder.groupIndex = selectedPosition;
            TextView name = toneHolder.itemView.findViewById(R.id.tone_name);
            if (name != null && tone != null) {
                name.setText(tone.name);
            }
            TextView singer = toneHolder.itemView.findViewById(R.id.tone_singer);
            if (singer != null && tone != null) {
                singer.setText(tone.singerName);
            }
        } else if (holder instanceof TonePreviewHolder) {
            ((TonePreviewHolder) holder).bind(selectedPosition, position, "none", tones.get(position));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payloads this is a full bind; otherwise each payload is applied in order to the
        // holder cast as a TonePreviewHolder.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            for (Object payload : payloads) {
                ((TonePreviewHolder) holder).updatePlayback(payload);
            }
        }
    }
}
