/*
 * Lists topics as vertical rows, each with a title and its own horizontal card list. Each bind
 * builds a fresh CardAdapter over the topic item's informations and category. It hands that
 * adapter this adapter's listener through the row holder, so card taps from every nested list
 * reach one listener. items is public and only read here; the list shows nothing until it is set.
 */
package app.home.cards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.model.InfoItem;

import base.util.AppUtils;

import com.brilerix.kossayinfo.R;

import java.util.ArrayList;
import java.util.List;

public class ParameterListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final Context context;
    public List<InfoItem> items = null;
    /**
     * Read when rows are created, so it must be set before the list first lays out; holders keep
     * the value they got.
     */
    public ActionListener listener;

    public ParameterListAdapter(Context context, List<InfoItem> products) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InfoItem item = items.get(position);

        // A null item or the none category falls back to boukalat before CardAdapter picks its
        // layout from it.
        InfoItem.InfoCategory cardKind = item != null ? item.category : InfoItem.InfoCategory.boukalat;
        if (cardKind == InfoItem.InfoCategory.none) {
            cardKind = InfoItem.InfoCategory.boukalat;
        }
        List<InfoItem> content;
        String title = "";

        if (item != null) {
            title = item.name.getText(AppUtils.getLanguage(context));
        }

        ParameterViewHolder viewHolder = (ParameterViewHolder) holder;
        content = item != null ? item.informations : new ArrayList<>();

        // An empty or null title shows the scoop topic string instead.
        if (title != null && !title.isEmpty()) {
            ((TextView) viewHolder.itemView.findViewById(R.id.topic_name)).setText(title);
        } else {
            ((TextView) viewHolder.itemView.findViewById(R.id.topic_name)).setText(R.string.topic_title_scoop);
        }

        RecyclerView list = viewHolder.itemView.findViewById(R.id.topic_list);
        // A new layout manager and adapter are set on every bind, since recycled rows must drop
        // the previous topic's cards.
        list.setLayoutManager(new LinearLayoutManager(viewHolder.context, RecyclerView.HORIZONTAL, false));
        CardAdapter cardAdapter = new CardAdapter(viewHolder.context, content, cardKind);
        cardAdapter.listener = viewHolder.listener;
        list.setAdapter(cardAdapter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.item_parameter_container, parent, false);

        return new ParameterViewHolder(context, view, listener);
    }

}
