/*
 * Checks the charge password typed into a ChargePwdDialog when its confirm button is clicked. An
 * empty entry, or one shorter than 6 or longer than 14 characters, gets its own long toast;
 * otherwise the text goes to the dialog's PayRequestListener and the dialog closes.
 */
package mobi.quadelia.widget;

import android.view.View;
import android.widget.Toast;

import mobi.quadelia.R;

final class ChargePwdConfirmListener implements View.OnClickListener {

    final ChargePwdDialog dialog;

    ChargePwdConfirmListener(ChargePwdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        final int length = dialog.input.getText().toString().length();
        // The empty case is tested before the length checks, so an empty field shows its own
        // message rather than the too-short one.
        if (dialog.input.getText().toString().equals("")) {
            Toast.makeText(dialog.context, R.string.j7_pwd_null, Toast.LENGTH_LONG).show();
        } else if (length < 6) {
            Toast.makeText(dialog.context, R.string.j7_hint_inpud_pwd, Toast.LENGTH_LONG).show();
        } else if (length > 14) {
            Toast.makeText(dialog.context, R.string.j7_hint_inpud_pwd_over, Toast.LENGTH_LONG)
                    .show();
        } else {
            // Only a 6 to 14 character entry reaches here, and the listener must already have been
            // set through setListener.
            dialog.listener.onPayRequest(dialog.input.getText().toString());
            dialog.dismiss();
        }
    }
}
