/*
 * Plays each new string value through the user activity's player. The field is read on every
 * change, so a player set after registration is still used, and a null player skips playback.
 */
package app.ui.base;

import androidx.lifecycle.Observer;
import app.player.PlayerController;

import com.brilerix.internet.ui.activities.RbtUserActivity;

public final class UserTopicObserver implements Observer<String> {
    public final RbtUserActivity activity;

    @Override
    public final void onChanged(String value) {
        PlayerController player = activity.player;
        if (player != null) {
            player.play(value);
        }
    }

    public UserTopicObserver(RbtUserActivity rbtUserActivity) {
        this.activity = rbtUserActivity;
    }
}
