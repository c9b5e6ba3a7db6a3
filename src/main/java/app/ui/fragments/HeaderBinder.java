package app.ui.fragments;

import app.model.ProgramGuide.Program;

import com.brilerix.kossayinfo.R;

import common.utils.AppUtils;

/**
 * Fills the program dialog's header from a Program; a null value leaves the views unchanged.
 */
public final class HeaderBinder implements b.p.q {
    public final ProgramDialogFragment holder;

    public HeaderBinder(ProgramDialogFragment holder) {
        this.holder = holder;
    }

    @Override
    public final void a(Object o) {
        ProgramDialogFragment holder = this.holder;
        Program item = (Program) o;
        if (item != null) {
            AppUtils.imageLoader(holder.context).v(item.image).N(R.drawable.jow_holder).G(holder.imageView);
            holder.titleView.setText(item.title);
            // shows the first five characters of start and end time
            holder.timeView.setText(item.startTime.substring(0, 5) + " - " + item.endTime.substring(0, 5));
            holder.descriptionView.setText(item.description);
        }
    }
}
