/*
 * Flattens a list of tone groups into one RecyclerView sequence. A status row sits at position 0,
 * then each group adds a header row followed by one row per tone, or a single placeholder row when
 * the group has no tones. getItemCount, getChildIndex and getGroupIndex all walk the groups with
 * the same size rule, so the three must change together. getItemViewType maps each position to a
 * code, onCreateViewHolder turns that code into a layout and holder, and onBindViewHolder fills
 * the row from items and the service status. Switch toggles and tone clicks reach callback, which
 * is handed to each holder when it is created.
 */
package app.tones.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.ActionListener;
import app.service.tone.ToneGroup;
import app.service.tone.ToneService;
import app.ui.holder.EmptyViewHolder;

import com.brilerix.kossayinfo.R;

import java.util.List;

public class ToneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public final Context context;
  /**
   * Groups to display; the counting and index methods treat null as an empty list.
   */
  public List<ToneGroup> items;
  /**
   * Supplies the status string shown in the top row; while it is null the status row is left
   * unbound.
   */
  public ToneService service;
  /**
   * Passed to status and preview holders at creation, so it must be set before rows are first
   * created.
   */
  public ActionListener callback;

  public ToneAdapter(@NonNull Context context, @NonNull List<ToneGroup> items) {
    this.context = context;
    this.items = null;
  }

  @Override
  public int getItemCount() {
    int count = 0;
    int groupCount = items != null ? items.size() : 0;
    for (int index = 0; index < groupCount; index++) {
      var group = items.get(index);
      var tones = group.getTones();
      count++;
      // Each group adds its header plus its tones, or one placeholder when tones is null or empty;
      // for example, groups of 2 tones and 0 tones give 3 + 2 + 1 = 6 rows including the status
      // row.
      count += (tones != null && tones.size() > 0 ? tones.size() : 1);
    }

    count++; // one more for the top layout
    return count;
  }

  @Override
  public int getItemViewType(int position) {
    // Codes are 1 for the status row, 3 for a group header, 2 for a tone and 0 for the placeholder
    // of an empty group; with groups of 2 and 0 tones, positions 0 to 5 map to 1, 3, 2, 2, 3, 0.
    var childIndex = getChildIndex(position);
    var groupIndex = getGroupIndex(position);

    if (childIndex == -1 && groupIndex == -1) {
      return 1;
    }

    if (childIndex == -1) {
      return 3;
    }

    // The placeholder of an empty group also has child index 0, so the group's tone list is
    // checked here to tell a placeholder from a tone.
    if (items != null && items.size() > groupIndex) {
      var tones = items.get(groupIndex).getTones();
      return tones != null && tones.size() != 0 ? 2 : 0;
    }

    return 2;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    var childIndex = getChildIndex(position);
    var groupIndex = getGroupIndex(position);

    if (holder instanceof EmptyViewHolder) {
      // Header rows (code 3) and placeholders (code 0) both use EmptyViewHolder; a header has
      // childIndex -1, while a placeholder has 0 and gets the generic empty text.
      if (groupIndex > -1 && childIndex == -1) {
        EmptyViewHolder vh = (EmptyViewHolder) holder;
        String type = items.get(groupIndex).type;

        // The header title is chosen from the group type, and any unlisted type gets the catalogs
        // title; type must not be null, because a switch on a null String throws
        // NullPointerException.
        vh.setEmptyText(
            (
                switch (type) {
                  case "download" -> context.getString(R.string.topic_title_tones);
                  case "presented" -> context.getString(R.string.topic_title_gifts);
                  default -> context.getString(R.string.topic_title_catalogs);
                }));
      } else {
        ((EmptyViewHolder) holder)
            .setEmptyText(context.getString(R.string.description_empty_tones));
      }
    } else if (holder instanceof ToneStatusViewHolder) {
      var vh = (ToneStatusViewHolder) holder;
      if (service != null) {
        var statusView = (TextView) vh.itemView.findViewById(R.id.item_status_txt);
        Context ctx = vh.context;
        String status = service.status;

        // The same rule applies to status: it must not be null, and unlisted values show the
        // unknown text.
        statusView.setText(
            switch (status) {
              case "being-created" -> ctx.getString(R.string.display_status_activating);
              case "uncreated", "deleted" -> ctx.getString(R.string.display_status_not_active);
              case "being-deleted" -> ctx.getString(R.string.display_status_deactivating);
              case "created" -> ctx.getString(R.string.display_status_active);
              case "blacklisted" -> ctx.getString(R.string.display_status_blacklisted);
              default -> ctx.getString(R.string.display_status_unknown);
            });
        ((SwitchCompat) vh.itemView.findViewById(R.id.item_status_btn))
            .setChecked("created".equals(service.status) || "being-created".equals(service.status));
        // The switch can be toggled only in the settled states created, uncreated and deleted; the
        // transitional, blacklisted and unknown states disable it.
        vh.itemView.findViewById(R.id.item_status_btn)
            .setEnabled(
                "created".equals(service.status)
                    || "uncreated".equals(service.status)
                    || "deleted".equals(service.status));
      }
    } else if (holder instanceof TonePreviewHolder) {
      ((TonePreviewHolder) holder)
          .bind(groupIndex, position, items.get(groupIndex).type,
                  items.get(groupIndex).getTones().get(childIndex));
    }
  }

  @Override
  public void onBindViewHolder(
      @NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
    // With payloads, a preview row receives each payload through updatePlayback instead of a full
    // rebind; every other case falls back to the full bind.
    if (!payloads.isEmpty() && holder instanceof TonePreviewHolder) {
      for (Object payload : payloads) {
        ((TonePreviewHolder) holder).updatePlayback(payload);
      }
    } else {
      onBindViewHolder(holder, position);
    }
  }

  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent, final int viewType) {
    RecyclerView.ViewHolder holder;

    var inflater = LayoutInflater.from(context);
    // Any code other than 0, 1 and 3 builds a tone preview row, which matches code 2 from
    // getItemViewType.
    if (viewType == 1) {
      var view = inflater.inflate(R.layout.item_rbt_user, parent, false);
      holder = new ToneStatusViewHolder(context, view, callback);
    } else if (viewType == 0) {
      var view = inflater.inflate(R.layout.item_empty, parent, false);
      holder = new EmptyViewHolder(view);
    } else if (viewType == 3) {
      var view = inflater.inflate(R.layout.item_tone_header, parent, false);
      holder = new EmptyViewHolder(view);
    } else {
      var view = inflater.inflate(R.layout.item_tone_preview, parent, false);
      holder = new TonePreviewHolder(context, view, callback);
    }
    return holder;
  }

  /**
   * Returns the index of the tone inside its group for a list position, or -1 for the status row
   * at the top and for group headers.
   */
  public int getChildIndex(int viewPosition) {
    if (viewPosition == 0) {
      return -1;
    }

    // Position 0 is the status row, so group rows are counted from nextIndex = position - 1; index
    // marks the current group's header and nextTotal where the next group's header starts.
    int nextIndex = viewPosition - 1;
    int total = 0;
    int index = 0;
    int count = items != null ? items.size() : 0;
    for (int i = 0; i < count; i++) {
      var group = items.get(i);
      var tones = group.getTones();
      int nextTotal = index + (tones != null && tones.size() > 0 ? tones.size() : 1) + 1;

      /** determine type of the item desired by its index* */
      if (nextIndex == index) {
        return -1;
      }

      // Rows after a header are children; with groups of 2 and 0 tones, position 3 gives nextIndex
      // 2 and child 2 - 0 - 1 = 1.
      if (nextIndex > index && nextIndex < nextTotal) {
        total = nextIndex - index - 1;
        break;
      }

      total = index;
      index = nextTotal;
    }
    return total;
  }

  /**
   * Returns the group that owns a position, whether header, tone or placeholder, using the same
   * walk as getChildIndex; the status row gives -1, and 0 is returned when no group matches.
   */
  public final int getGroupIndex(int viewPosition) {
    if (viewPosition == 0) {
      return -1;
    }

    int nextIndex = viewPosition - 1;
    int total = 0;
    int index = 0;
    int count = items != null ? items.size() : 0;

    for (int i = 0; i < count; i++) {
      var group = items.get(i);
      var tones = group.getTones();
      int nextTotal = index + (tones != null && tones.size() > 0 ? tones.size() : 1) + 1;

      /** determine type of the item desired by its index* */
      if (nextIndex >= index && nextIndex < nextTotal) {
        total = i;
        break;
      }

      index = nextTotal;
    }
    return total;
  }
}
