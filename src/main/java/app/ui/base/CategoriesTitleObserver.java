package app.ui.base;

import android.app.Activity;

import app.model.LocalizedText;

import b.n.a_2;

import com.brilerix.internet.ui.activities.RbtCategoriesActivity;
import com.brilerix.kossayinfo.R;

public final class CategoriesTitleObserver implements b.p.q {
    public final RbtCategoriesActivity activity;

    @Override
    public final void a(Object obj) {
        Activity activity = this.activity;
        LocalizedText title = (LocalizedText) obj;
        // A null title falls back to the fixed string resource. Otherwise the text is picked using
        // the key returned by a_2.K for this activity.
        if (title == null) {
            activity.setTitle(R.string.topic_title_ranati);
        } else {
            activity.setTitle(title.get(a_2.K(activity)));
        }
    }

    public CategoriesTitleObserver(RbtCategoriesActivity rbtCategoriesActivity) {
        this.activity = rbtCategoriesActivity;
    }
}
