/*
 * Handles the button that UpdateOkListener shows once a download has started. It starts
 * DownloadService again with the same extras plus status 5, then closes the dialog the same way
 * UpdateCancelListener does.
 */
package mobi.quadelia.widget;

import android.content.Intent;
import android.view.View;

import mobi.quadelia.R;
import mobi.quadelia.service.DownloadReceiver;
import mobi.quadelia.service.DownloadService;
import mobi.quadelia.util.AppConfig;

final class UpdateDownloadCancelListener implements View.OnClickListener {
    final UpdateVersionDialog dialog;

    UpdateDownloadCancelListener(UpdateVersionDialog updateVersionDialog) {
        this.dialog = updateVersionDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String string = this.dialog.getContext().getResources().getString(R.string.j7_app_name);
        Intent intent = new Intent(this.dialog.getContext(), DownloadService.class);
        // updateUrl goes before "&platformId=1&userId=", so it must already hold a query:
        // updateUrl "get?v=2" and user 42 give EGMAE_URL followed by
        // "get?v=2&platformId=1&userId=42".
        intent.putExtra("apkUrl", String.valueOf(AppConfig.EGMAE_URL) + this.dialog.updateUrl + "&platformId=1&userId=" + this.dialog.sessionManager.getUserId());
        intent.putExtra("appId", 1);
        intent.putExtra("name", string);
        intent.putExtra("apkName", String.valueOf(AppConfig.MEMORY) + string + ".apk");
        intent.putExtra("status", 5);
        this.dialog.getContext().startService(intent);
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
