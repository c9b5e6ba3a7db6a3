/*
 * Fills the program dialog's header from each non-null Program. Glide loads the thumbnail into the
 * image view and shows a placeholder while it loads, and the title, time range and description
 * text are set. A null Program leaves the header unchanged.
 */
package app.ui.fragments;

import androidx.lifecycle.Observer;

import app.service.program.Program;

import com.brilerix.kossayinfo.R;

import com.bumptech.glide.Glide;

public final class HeaderBinder implements Observer<Program> {
    public final ProgramDialogFragment holder;

    public HeaderBinder(ProgramDialogFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void onChanged(Program item) {
        if (item != null) {
            Glide.with(holder.context).load(item.thumbnailUrl).placeholder(R.drawable.jow_holder).into(holder.imageView);
            holder.titleView.setText(item.title);
            // shows the first five characters of start and end time
            holder.timeView.setText(item.startTime.substring(0, 5) + " - " + item.endTime.substring(0, 5));
            holder.descriptionView.setText(item.descriptionText);
        }
    }
}
