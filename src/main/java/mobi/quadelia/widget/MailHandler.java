package mobi.quadelia.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the question picked in the spinner; it is sent with the answer.
 */
final class MailHandler implements AdapterView.OnItemSelectedListener {
    final SecurityQuestionDialog dialog;

    MailHandler(SecurityQuestionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        dialog.accountName = dialog.questions[position];
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
