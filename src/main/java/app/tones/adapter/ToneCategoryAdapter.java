/*
 * Shows one row per tone group, each with the group name and a horizontal nested list of that
 * group's active tones. The outer position is stored on the row holder and on the nested
 * ToneListAdapter, so clicks inside a row can name their group. The nested adapter uses the row
 * holder's callback as its listener.
 */
package app.tones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.service.tone.ToneGroup;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class ToneCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public final Context context;
  /**
   * getItemCount treats null as an empty list.
   */
  public List<ToneGroup> items;
  public ActionListener callback;

  public ToneCategoryAdapter(@NonNull Context context, @NonNull List<ToneGroup> items) {
    this.context = context;
    this.items = null;
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    var vh = (ToneCategoryViewHolder) holder;
    var item = items.get(position);

    // Kept on the holder so that its see-more click reports this group's index.
    vh.position = position;
    if (item.nameInfo != null) {
      ((TextView) vh.itemView.findViewById(R.id.topic_name)).setText(item.nameInfo.getText("fr"));
    }

    // set up horizontal list
    var recyclerView = (RecyclerView) vh.itemView.findViewById(R.id.topic_list);
    // A recycled row already carries a ToneListAdapter, so that adapter is refilled and refreshed
    // in place; only a fresh row gets a horizontal LinearLayoutManager and a new adapter wired to
    // the holder's callback.
    if (recyclerView.getAdapter() instanceof ToneListAdapter) {
      ((ToneListAdapter) recyclerView.getAdapter()).selectedPosition = position;
      ((ToneListAdapter) recyclerView.getAdapter()).tones = item.getActiveTones(false);
      recyclerView.getAdapter().notifyDataSetChanged();
    } else {
      recyclerView.setLayoutManager(
          new LinearLayoutManager(vh.context, RecyclerView.HORIZONTAL, false));
      var adapter = new ToneListAdapter(vh.context, item.getActiveTones(false));
      adapter.listener = vh.callback;
      adapter.selectedPosition = position;
      recyclerView.setAdapter(adapter);
    }
  }

  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
    var inflater = LayoutInflater.from(context);
    var view = inflater.inflate(R.layout.item_parameter_container, parent, false);
    return new ToneCategoryViewHolder(context, view, callback);
  }
}
