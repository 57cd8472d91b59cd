/*
 * Sends the security answer for the dialog's account once a question has been chosen and the
 * answer is not empty, and shows the progress dialog while waiting.
 */
package mobi.quadelia.widget;

import android.view.View;
import android.widget.Toast;

import mobi.quadelia.R;

final class SecurityQuestionConfirmListener implements View.OnClickListener {
    final SecurityQuestionDialog dialog;

    SecurityQuestionConfirmListener(SecurityQuestionDialog securityQuestionDialog) {
        this.dialog = securityQuestionDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (!this.dialog.answerInput.getText().toString().equals("") && this.dialog.answered) {
            this.dialog.sessionManager.setPwdProtection(this.dialog.accountName, this.dialog.answerInput.getText().toString());
            this.dialog.progressDialog.show();
        } else if (this.dialog.answered && this.dialog.answerInput.getText().toString().equals("")) {
            Toast.makeText(this.dialog.context, R.string.j7_answer_null, 0).show();
        } else {
            Toast.makeText(this.dialog.context, R.string.j7_select_password_help_question, 0).show();
        }
    }
}
