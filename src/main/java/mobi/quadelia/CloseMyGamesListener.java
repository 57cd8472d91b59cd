/*
 * Click handler that finishes the ActivityMyGames it was given, closing that screen.
 */
package mobi.quadelia;

import android.view.View;

final class CloseMyGamesListener implements View.OnClickListener {

    final ActivityMyGames activity;

    CloseMyGamesListener(ActivityMyGames activity) {
        this.activity = activity;
    }
    public final void onClick(View v)
    {
       activity.finish();
    }
}
