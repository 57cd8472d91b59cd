/*
 * Switches the charge dialog's password field between plain and masked text as its checkbox
 * changes, and relabels the checkbox to name the opposite action.
 */
package mobi.quadelia.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

import mobi.quadelia.R;

final class ChargePwdToggleListener implements CompoundButton.OnCheckedChangeListener {

    final ChargePwdDialog dialog;

    ChargePwdToggleListener(ChargePwdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            dialog.showPwdCheck.setText(R.string.j7_hide_pwd);
            // HideReturnsTransformationMethod shows the typed characters, and
            // PasswordTransformationMethod in the other branch masks them again.
            dialog.input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            dialog.showPwdCheck.setText(R.string.j7_prompt_pwd);
            dialog.input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
