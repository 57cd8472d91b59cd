/*
 * Click handler that finishes the ActivityRecommendsList it was given, closing that screen.
 */
package mobi.quadelia;

import android.view.View;

final class CloseRecommendsListener implements View.OnClickListener {

    final ActivityRecommendsList activity;

    CloseRecommendsListener(ActivityRecommendsList activity) {
        this.activity = activity;
    }

    public final void onClick(View v)
    {
           activity.finish(); 
    }
}
