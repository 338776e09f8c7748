/*
 * Forwards every click on its view to toggleService of the MainActivity passed at construction,
 * ignoring which view was clicked.
 */
package app.ui.listeners;

import android.view.View;

import com.brinevex.android.ConnectorAd.MainActivity;

public final class RefreshClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public RefreshClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.toggleService();
    }
}
