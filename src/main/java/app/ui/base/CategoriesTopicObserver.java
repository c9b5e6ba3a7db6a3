/*
 * Sends each new string value to the categories activity's player. The player field is read on
 * every change, and nothing is played while it is null.
 */
package app.ui.base;

import androidx.lifecycle.Observer;
import app.player.PlayerController;

import com.brilerix.internet.ui.activities.RbtCategoriesActivity;

public final class CategoriesTopicObserver implements Observer<String> {
    public final RbtCategoriesActivity activity;

    @Override
    public final void onChanged(String value) {
        PlayerController player = activity.player;
        if (player != null) {
            player.play(value);
        }
    }

    public CategoriesTopicObserver(RbtCategoriesActivity rbtCategoriesActivity) {
        this.activity = rbtCategoriesActivity;
    }
}
