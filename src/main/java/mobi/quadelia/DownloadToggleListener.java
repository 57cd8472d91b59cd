/*
 * Forwards a download button's toggle state to the activity's myGames badge through the adapter.
 */
package mobi.quadelia;

import mobi.quadelia.widget.ToggleListener;

final class DownloadToggleListener implements ToggleListener {
    DownloadToggleListener(UpdatableListAdapter adapter) {
        this.adapter = adapter;
    }

    final UpdatableListAdapter adapter;
    public final void onToggled(boolean on) {
        adapter.activity.myGames.updateBadge(on);
    }
}
