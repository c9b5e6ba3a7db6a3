/*
 * Implements ShakeDetector.ShakeListener and keeps the NavigationActivity given to its constructor
 * in a final field.
 */
package app.ui.base;

import app.shake.ShakeDetector;

import com.brilerix.internet.ui.activities.NavigationActivity;

public final class NavigationShakeListener implements ShakeDetector.ShakeListener {
    public final NavigationActivity activity;

    public NavigationShakeListener(NavigationActivity navigationActivity) {
        this.activity = navigationActivity;
    }
}
