/*
 * The constructor keeps the version, build, URL and history strings and sets the dialog to finish
 * its activity on close. onCreate shows those strings and attaches UpdateOkListener,
 * UpdateCancelListener and UpdateDownloadCancelListener. Those listeners read updateUrl,
 * sessionManager and the two close flags directly, so these fields are state shared with them.
 */
package mobi.quadelia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.quadelia.R;
import mobi.quadelia.account.AccountManager;
import mobi.quadelia.service.DownloadListener;
import mobi.quadelia.service.DownloadReceiver;
import mobi.quadelia.util.AppUtils;

/**
 * Offers a new version and shows download progress. It listens to DownloadReceiver while it is
 * shown, until it is closed or the download reaches 100.
 */
public final class UpdateVersionDialog extends Dialog implements DownloadListener {
    Activity activity;
    private String buildName;
    /**
     * Read by the two cancel listeners: finishOnClose finishes the activity, and logoutOnClose
     * calls autoLogin.
     */
    boolean finishOnClose = false;
    boolean logoutOnClose = false;
    AccountManager sessionManager;
    private String updateHistory;
    String updateUrl;
    private String versionName;

    /**
     * Arguments in order: version name, build name, update URL part and update history text.
     */
    public UpdateVersionDialog(Activity activity, Context context, String str, String str2, String str3, String str4) {
        super(context, R.style.j7_UpdateDialog);
        this.activity = activity;
        this.versionName = str;
        this.buildName = str2;
        this.updateUrl = str3;
        this.updateHistory = str4;
        this.logoutOnClose = false;
        this.finishOnClose = true;
    }

    @Override // android.app.Dialog
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.j7_dl_new_version);
        ((EditText) findViewById(R.id.j7_update_alert)).setText(AppUtils.getString("update_alert"));
        // sessionManager is first assigned here; the button listeners that use it run only after
        // onCreate.
        this.sessionManager = AccountManager.getInstance(getContext().getApplicationContext());
        ((Button) findViewById(R.id.j7_dialog_button_ok)).setOnClickListener(new UpdateOkListener(this));
        ((Button) findViewById(R.id.j7_dialog_button_cancel)).setOnClickListener(new UpdateCancelListener(this));
        ((Button) findViewById(R.id.j7_dialog_button_download_cancel)).setOnClickListener(new UpdateDownloadCancelListener(this));
        ((TextView) findViewById(R.id.j7_version)).setText(String.valueOf(getContext().getResources().getString(R.string.j7_version)) + this.versionName);
        ((TextView) findViewById(R.id.j7_build)).setText("build:" + this.buildName);
        ((TextView) findViewById(R.id.j7_update_history)).setText(this.updateHistory);
    }

    @Override // android.app.Dialog
    protected final void onStart() {
        super.onStart();
        // Registered each time the dialog is shown and removed in onStop when it is dismissed.
        DownloadReceiver.addListener(this);
    }

    @Override // android.app.Dialog
    public final void onStop() {
        super.onStop();
        DownloadReceiver.removeListener(this);
    }

    @Override // mobi.quadelia.service.DownloadListener
    public final void onProgress(int i, int i2) {
        // Only events whose first argument is 1 are handled, matching the appId 1 that both
        // download listeners send.
        if (i != 1) {
            return;
        }
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.j7_progress);
        // A progress of 0 is skipped and 45 sets the bar to 45. 100 also closes the dialog and
        // stops listening, without the finishOnClose and logoutOnClose handling that the buttons
        // apply.
        if (progressBar != null && i2 != 0) {
            progressBar.setProgress(i2);
            if (i2 == 100) {
                dismiss();
                DownloadReceiver.removeListener(this);
            }
        }
    }
}
