/*
 * Marks the security question spinner as touched and refreshes its adapter, so the closed spinner
 * swaps the prompt for the selected question.
 */
package mobi.quadelia.widget;

import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;

final class SecurityQuestionTouchListener implements View.OnTouchListener {
    final SecurityQuestionDialog dialog;

    SecurityQuestionTouchListener(SecurityQuestionDialog securityQuestionDialog) {
        this.dialog = securityQuestionDialog;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        this.dialog.answered = true;
        ((BaseAdapter) this.dialog.spinnerAdapter).notifyDataSetChanged();
        // Returning false leaves the touch to the spinner, which still opens its list.
        return false;
    }
}
