/*
 * Toggles masking on the old and new password fields of a ModifyPasswordDialog as its
 * show-password checkbox changes, and relabels the checkbox with the opposite action. It reads the
 * dialog's showPasswordCheck, context, oldPassword and newPassword fields directly, so those must
 * be set before the checkbox can fire.
 */
package mobi.quadelia.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

import mobi.quadelia.R;

final class PasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

    final ModifyPasswordDialog dialog;

    PasswordToggleListener(ModifyPasswordDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            dialog.showPasswordCheck.setText(dialog.context
                    .getResources().getString(R.string.j7_hide_pwd));

            // While checked, both fields show plain text together.
            dialog.oldPassword
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            dialog.newPassword
                    .setTransformationMethod(HideReturnsTransformationMethod.getInstance());

        } else {
            dialog.showPasswordCheck.setText(dialog.context.getResources().getString(
                    R.string.j7_prompt_pwd));

            // When unchecked, both fields go back to masked text.
            dialog.oldPassword
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
            dialog.newPassword
                    .setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
