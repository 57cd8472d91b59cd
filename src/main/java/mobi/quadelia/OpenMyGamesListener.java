/*
 * Starts ActivityMyGames from the recommendations screen with a plain explicit intent, without
 * finishing the recommendations activity.
 */
package mobi.quadelia;

import android.content.Intent;
import android.view.View;

final class OpenMyGamesListener implements View.OnClickListener {

    final ActivityRecommendsList activity;

    OpenMyGamesListener(ActivityRecommendsList activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
        Intent i = new Intent(activity, ActivityMyGames.class);
        activity.startActivity(i);
    }
}
