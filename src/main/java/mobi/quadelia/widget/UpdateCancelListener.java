/*
 * Closes the update dialog without downloading and stops it listening for download progress. It
 * then calls autoLogin or finishes the host activity according to the dialog's flags; the
 * constructor sets finishOnClose to true and logoutOnClose to false.
 */
package mobi.quadelia.widget;

import android.view.View;

import mobi.quadelia.service.DownloadReceiver;

final class UpdateCancelListener implements View.OnClickListener {
    final UpdateVersionDialog dialog;

    UpdateCancelListener(UpdateVersionDialog updateVersionDialog) {
        this.dialog = updateVersionDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        this.dialog.dismiss();
        DownloadReceiver.removeListener(this.dialog);
        if (this.dialog.logoutOnClose) {
            this.dialog.sessionManager.autoLogin();
        }
        if (this.dialog.finishOnClose) {
            this.dialog.activity.finish();
        }
    }
}
