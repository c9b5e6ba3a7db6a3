/*
 * Shows radio channels as rows with a logo and the current program. Each playable row's tap areas
 * are wired to pause, current-program and play listeners that report to the fragment through the
 * holder's controller. The playing state comes from outside the list: RadioService.currentPosition
 * picks the active channel, and a shared preference says whether it is playing. Together these
 * decide whether a row shows the overlay and pulse animation. They are read only during a bind, so
 * rows must be rebound when either value changes.
 */
package radio.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.listener.RadioEventListener;
import app.service.program.RadioChannel;

import com.bumptech.glide.Glide;

import com.brilerix.internet.services.radio.RadioService;
import com.brilerix.kossayinfo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Channel list with two row kinds: comingSoon items use the "soon" layout (705), all others the
 * playable layout (704).
 */
public class RadioChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public final Context context;
  public List<RadioChannel> items;
  /**
   * Passed to every holder at creation, so it must be set before the list creates its rows.
   */
  public RadioEventListener controller;

  public RadioChannelAdapter(@NonNull Context context, @NonNull List<RadioChannel> items) {
    this.context = context;
    this.items = null;
  }

  @Override
  public int getItemCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // onCreateViewHolder treats every type other than 705 as playable.
    var item = items.get(position);
    if (item.comingSoon) {
      return 705;
    } else {
      return 704;
    }
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
    if (holder instanceof RadioChannelViewHolder) {
      var vh = (RadioChannelViewHolder) holder;
      var item = items.get(position);

      var channelImage = (CircleImageView) vh.itemView.findViewById(R.id.channel_item_image);
      // The view references are stored on the holder on each bind because the click listeners and
      // getPulseAnimator read them from there; playStopButton must be set before getPulseAnimator
      // first runs, since the animator targets that view.
      vh.titleView = vh.itemView.findViewById(R.id.current_program_title);
      vh.timeView = vh.itemView.findViewById(R.id.current_program_time);
      var programInfos = (LinearLayout) vh.itemView.findViewById(R.id.current_program_infos);
      vh.playStopButton = vh.itemView.findViewById(R.id.play_stop_btn);
      vh.overlayView = vh.itemView.findViewById(R.id.overlay_view);

      Glide.with(vh.context).load(item.logoUrl).placeholder(R.drawable.jow_holder).into(channelImage);

      var currentProgram = item.program;
      if (currentProgram != null) {
        vh.titleView.setText(currentProgram.title);
        vh.timeView.setText(
            currentProgram.startTime.substring(0, 5) + " - " + currentProgram.endTime.substring(0, 5));
        vh.timeView.setVisibility(View.VISIBLE);
      } else {
        // INVISIBLE rather than GONE keeps the time's space in the layout when the channel has no
        // current program.
        vh.timeView.setVisibility(View.INVISIBLE);
      }

      // There are three tap areas: the play/stop button pauses, the program info opens the current
      // program, and the rest of the row plays; each listener keeps this bind's position.
      vh.playStopButton.setOnClickListener(new PauseClickListener(vh, position));
      programInfos.setOnClickListener(new CurrentProgramClickListener(vh, position));
      vh.itemView.setOnClickListener(new PlayClickListener(vh, position));

      // only the channel currently selected in the service shows the playing animation
      if (RadioService.currentPosition != position) {
        vh.overlayView.setVisibility(View.GONE);
        vh.getPulseAnimator().pause();
      } else if (vh.context
          .getSharedPreferences("isPlayingRadio", Context.MODE_PRIVATE)
          .getBoolean("isPlaying", false)) {
        // The pulse starts only when the overlay was hidden, so rebinding a row that is already
        // playing does not restart the animation.
        if (vh.overlayView.getVisibility() != View.VISIBLE) {
          vh.overlayView.setVisibility(View.VISIBLE);
          vh.getPulseAnimator().start();
        }
      } else {
        vh.overlayView.setVisibility(View.GONE);
        vh.getPulseAnimator().pause();
      }
    }
    if (holder instanceof SoonChannelViewHolder) {
      var vh = (SoonChannelViewHolder) holder;
      // Coming-soon rows show only the channel logo and get no click listeners.
      var item = items.get(position);

      var channelImage = (CircleImageView) vh.itemView.findViewById(R.id.channel_item_image);
      var overlayView = (RelativeLayout) vh.itemView.findViewById(R.id.overlay_view);

      Glide.with(vh.context).load(item.logoUrl).placeholder(R.drawable.jow_holder).into(channelImage);
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(
      @NonNull ViewGroup parent, final int viewType) {
    var inflater = LayoutInflater.from(context);

    if (viewType == 705) {
      View view = inflater.inflate(R.layout.radio_channel_soon_item, parent, false);
      return new SoonChannelViewHolder(view, context, controller);
    } else {
      View view = inflater.inflate(R.layout.radio_channel_item, parent, false);
      return new RadioChannelViewHolder(view, context, controller);
    }
  }
}
