/*
 * Lists radio programs in expandable rows. Each bind fills the title, time range, description and
 * thumbnail, then attaches listeners to the header card and the title that show or hide the
 * description layout. All rows use one layout and a ProgramViewHolder, which keeps the bound
 * Program so the click listeners can check its description.
 */
package radio.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.service.program.Program;

import com.bumptech.glide.Glide;

import com.brilerix.kossayinfo.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  public final Context context;
  /**
   * getItemCount treats null as an empty list.
   */
  public List<Program> items;

  public ProgramAdapter(@NonNull Context context, @NonNull List<Program> items) {
    this.context = context;
    this.items = null;
  }

  @Override
  public int getItemCount() {
    return items != null ? items.size() : 0;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ProgramViewHolder) {
      var vh = (ProgramViewHolder) holder;
      var item = items.get(position);
      // Stored on the holder before the listeners are made, because they read its description on
      // each click.
      vh.program = item;

      var descriptionLayout = (LinearLayout) vh.itemView.findViewById(R.id.description_layout);
      var programHeadContainer = (CardView) vh.itemView.findViewById(R.id.program_head_container);
      var programTitle = (TextView) vh.itemView.findViewById(R.id.program_title);
      var programTime = (TextView) vh.itemView.findViewById(R.id.program_time);
      var programDescription = (TextView) vh.itemView.findViewById(R.id.program_description);
      var programImage = (CircleImageView) vh.itemView.findViewById(R.id.program_image);

      programTitle.setText(vh.program.title);
      // Only the first five characters of each time are shown, so "08:30:00" and "09:15:00" become
      // "08:30 - 09:15"; a time shorter than five characters makes substring throw.
      programTime.setText(
          vh.program.startTime.substring(0, 5) + " - " + vh.program.endTime.substring(0, 5));
      programDescription.setText(vh.program.descriptionText);

      // Glide shows the placeholder drawable until the thumbnail loads.
      Glide.with(vh.context).load(item.thumbnailUrl).placeholder(R.drawable.jow_holder).into(programImage);

      // New listeners replace those from a previous bind, so a recycled row toggles the
      // description of the program it now shows.
      programHeadContainer.setOnClickListener(new ProgramHeadClickListener(vh, descriptionLayout));
      programTitle.setOnClickListener(
          new ProgramTitleClickListener(vh, descriptionLayout));
    }
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.item_expandable_radio_program, parent, false);
    return new ProgramViewHolder(context, view, null);
  }

  @Override
  public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
    // Clears any animation left on a row before it is reused.
    holder.itemView.clearAnimation();
  }
}
