package app.ui.base;

import androidx.lifecycle.Observer;

import app.model.LocalizedText;

import base.util.AppUtils;

import com.brilerix.internet.ui.activities.RbtCategoriesActivity;
import com.brilerix.kossayinfo.R;

public final class CategoriesTitleObserver implements Observer<LocalizedText> {
    public final RbtCategoriesActivity activity;

    @Override
    public final void onChanged(LocalizedText title) {
        // A null title falls back to the fixed string resource. Otherwise the text is picked using
        // the key returned by AppUtils.getLanguage for this activity.
        if (title == null) {
            activity.setTitle(R.string.topic_title_ranati);
        } else {
            activity.setTitle(title.getText(AppUtils.getLanguage(activity)));
        }
    }

    public CategoriesTitleObserver(RbtCategoriesActivity rbtCategoriesActivity) {
        this.activity = rbtCategoriesActivity;
    }
}
