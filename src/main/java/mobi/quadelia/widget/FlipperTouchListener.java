/*
 * Turns touches on one page of a ViewFlipperLayout into swipes or taps. A horizontal move of more
 * than 10 pixels flips to the next or previous page with a matching slide animation, and a smaller
 * move opens ActivityArticleDetail for this page; after each release the page dots are updated.
 */
package mobi.quadelia.widget;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import mobi.quadelia.ActivityArticleDetail;
import mobi.quadelia.R;

final class FlipperTouchListener implements View.OnTouchListener {
    final ViewFlipperLayout layout;
    private final int viewIndex;

    FlipperTouchListener(ViewFlipperLayout viewFlipperLayout, int i) {
        this.layout = viewFlipperLayout;
        this.viewIndex = i;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            // ACTION_DOWN: the layout's scale field stores the press x for the release check.
            case 0:
                this.layout.scale = motionEvent.getX();
                break;
            case 1:
                // ACTION_UP: pressing at 100 and releasing at 130 gives 30 and shows the previous
                // page, 70 gives -30 and shows the next page, and 95 gives -5 and counts as a tap.
                if (motionEvent.getX() - this.layout.scale > 10.0f) {
                    this.layout.flipper.setInAnimation(this.layout.context, R.anim.j7_in_leftright);
                    this.layout.flipper.setOutAnimation(this.layout.context, R.anim.j7_out_leftright);
                    this.layout.flipper.showPrevious();
                } else if (motionEvent.getX() - this.layout.scale < -10.0f) {
                    this.layout.flipper.setInAnimation(this.layout.context, R.anim.j7_in_rightleft);
                    this.layout.flipper.setOutAnimation(this.layout.context, R.anim.j7_out_rightleft);
                    this.layout.flipper.showNext();
                } else {
                    Intent intent = new Intent(this.layout.context, ActivityArticleDetail.class);
                    // The extras take widths and titles at this page's index, plus the layout's
                    // count.
                    intent.putExtra("articleId", this.layout.widths[this.viewIndex]);
                    intent.putExtra("articleType", this.layout.count);
                    intent.putExtra("articleName", this.layout.titles[this.viewIndex]);
                    this.layout.context.startActivity(intent);
                }
                this.layout.updateDots(this.layout.flipper.getDisplayedChild());
                break;
        }
        // Returning true consumes every event, so the page gets no click handling of its own.
        return true;
    }
}
