package app.ui.base;

import androidx.lifecycle.Observer;
import app.player.PlayerController;

import com.brilerix.internet.ui.activities.RbtCategoriesActivity;

public final class CategoriesTopicObserver implements Observer {
    public final RbtCategoriesActivity activity;

    @Override
    public final void onChanged(Object obj) {
        RbtCategoriesActivity activity = this.activity;
        String value = (String) obj;
        PlayerController player = activity.player;
        // Without a player the value is dropped. A null value is passed straight through to play.
        if (player != null) {
            player.play(value);
        }
    }

    public CategoriesTopicObserver(RbtCategoriesActivity rbtCategoriesActivity) {
        this.activity = rbtCategoriesActivity;
    }
}
