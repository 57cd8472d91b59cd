/*
 * Toggles both password fields of the modify dialog between visible and masked as its checkbox
 * changes, and relabels the checkbox to offer the opposite action.
 */
package mobi.quadelia.widget;

import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CompoundButton;

import mobi.quadelia.R;

final class ModifyPwdToggleListener implements CompoundButton.OnCheckedChangeListener {

    final ModifyPwdDialog dialog;

    ModifyPwdToggleListener(ModifyPwdDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (isChecked) {
            // Checked means the text is visible, so the label offers to hide it; both fields
            // switch together, so they never differ in masking.
            dialog.showPwdCheck.setText(dialog.context.getResources().getString(
                    R.string.j7_hide_pwd));

            // To display the password
            dialog.newPwdInput.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            dialog.oldPwdInput.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());

        } else {
            // Unchecked restores masking on both fields, and the label offers to show them again.
            dialog.showPwdCheck.setText(dialog.context.getResources().getString(
                    R.string.j7_prompt_pwd));

            // to hide the password
            dialog.newPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            dialog.oldPwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
    }
}
