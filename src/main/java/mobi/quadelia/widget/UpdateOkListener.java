/*
 * Starts the update download. It swaps the dialog's Ok and Cancel buttons for the download-cancel
 * button, shows the progress bar, and starts DownloadService with the apk URL, app id 1, the app
 * name and a target apk name.
 */
package mobi.quadelia.widget;

import android.content.Intent;
import android.view.View;

import mobi.quadelia.R;
import mobi.quadelia.service.DownloadService;
import mobi.quadelia.util.AppConfig;

final class UpdateOkListener implements View.OnClickListener {
    final UpdateVersionDialog dialog;

    UpdateOkListener(UpdateVersionDialog updateVersionDialog) {
        this.dialog = updateVersionDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // 0 is VISIBLE and 8 is GONE; the dialog stays open so UpdateVersionDialog.onProgress can
        // fill the bar.
        this.dialog.findViewById(R.id.j7_progress).setVisibility(0);
        this.dialog.findViewById(R.id.j7_dialog_button_ok).setVisibility(8);
        this.dialog.findViewById(R.id.j7_dialog_button_cancel).setVisibility(8);
        this.dialog.findViewById(R.id.j7_dialog_button_download_cancel).setVisibility(0);
        String string = this.dialog.getContext().getResources().getString(R.string.j7_app_name);
        Intent intent = new Intent(this.dialog.getContext(), DownloadService.class);
        intent.putExtra("apkUrl", String.valueOf(AppConfig.EGMAE_URL) + this.dialog.updateUrl + "&platformId=1&userId=" + this.dialog.sessionManager.getUserId());
        intent.putExtra("appId", 1);
        intent.putExtra("name", string);
        // The file name is AppConfig.MEMORY, then the j7_app_name string, then ".apk".
        intent.putExtra("apkName", String.valueOf(AppConfig.MEMORY) + string + ".apk");
        this.dialog.getContext().startService(intent);
    }
}
