/*
 * Shows one app's download state as a button icon and label, and acts on that state when tapped.
 * bindApp or bindPausedApp pick the app and an initial status code. After that, AppDatabase pushes
 * status codes through onStatusChanged, and each registered button keeps only the codes for its
 * own app id. The stored code decides what a click does: queue a new download, resume one through
 * DownloadService with the stored read length, install the APK file, launch the app, or fetch it
 * again. Clicks read appInfo, so a bind call has to come before the first click.
 */
package mobi.quadelia.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.File;

import mobi.quadelia.R;
import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.download.AppInfo;
import mobi.quadelia.download.DownloadListener;
import mobi.quadelia.service.DownloadService;
import mobi.quadelia.util.AppUtils;

/**
 * 下载开始按钮
 * 
 */
public class DownloadButton extends Button implements View.OnClickListener,
		DownloadListener {
	/**
	 * Holds the last status code applied, and onClick switches on it. It starts at 0, the code
	 * whose label is j7_download.
	 */
	private int status = 0;
	private Context context;
	/**
	 * Null when AppDatabase.getInstance returns null. In that case the constructor registers no
	 * listener and no click handler, and the bind methods leave the label untouched.
	 */
	private AppDatabase downloadManager = null;
	private int appId = 0;
	/**
	 * Set only by bindPausedApp and never cleared, so from then on it changes how codes 2 and -2
	 * are shown and handled for this button.
	 */
	private boolean paused = false;
	private AppInfo appInfo = null;
	/**
	 * Told true when a click queues a download (codes 0 and 4) and false when a click launches the
	 * app (code 3). It may stay null.
	 */
	private ToggleListener listener;

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		downloadManager = AppDatabase.getInstance(this.context);
		if (downloadManager != null) {
			// Registers only when the database exists, and again each time the button is attached.
			// onDetachedFromWindow unregisters, so the shared registry does not keep this button
			// after it leaves the window.
			AppDatabase.registerListener(this);
			setOnClickListener(this);
		}
	}

	@Override
	public final void onStatusChanged(int id, int status) {
		if (this.appId == id) {
			this.status = status;
			switch (status) {
			case -2:
				// When not paused, -2 is turned into 2 without touching the icon or text, so a
				// later click only shows the downloading-list toast instead of resuming.
				if (!paused) {
					this.status = 2;
				} else {
					setCompoundDrawablesWithIntrinsicBounds(null, this
							.getContext().getResources()
							.getDrawable(R.drawable.j7_btn_dl_resume), null,
							null);
					setText(this.getContext().getResources()
							.getString(R.string.j7_msg_btn_go));
				}
				break;
			case 0:
				setCompoundDrawablesWithIntrinsicBounds(null, this.getContext()
						.getResources()
						.getDrawable(R.drawable.j7_btn_dl_download), null, null);
				setText(this.getContext().getResources()
						.getString(R.string.j7_download));
				break;
			case 1:
				setCompoundDrawablesWithIntrinsicBounds(null, this.getContext()
						.getResources()
						.getDrawable(R.drawable.j7_btn_dl_install), null, null);
				setText(this.getContext().getResources()
						.getString(R.string.j7_game_install));
				break;
			case 4:
				setCompoundDrawablesWithIntrinsicBounds(null, this.getContext()
						.getResources()
						.getDrawable(R.drawable.j7_btn_dl_update), null, null);
				setText(this.getContext().getResources()
						.getString(R.string.j7_game_update));
				break;
			case 3:
				setCompoundDrawablesWithIntrinsicBounds(null, this.getContext()
						.getResources()
						.getDrawable(R.drawable.j7_btn_dl_play), null, null);
				setText(this.getContext().getResources()
						.getString(R.string.j7_game_play));
				break;
			case 2:
				// For code 2 the look depends on paused: the downloading icon and text for a
				// running download, the pause icon and text for one bound through bindPausedApp.
				if (!paused) {
					setCompoundDrawablesWithIntrinsicBounds(null, this
							.getContext()
							.getResources()
							.getDrawable(R.drawable.j7_btn_dl_downloading),
							null, null);
					setText(this.getContext().getResources()
							.getString(R.string.j7_downloading));
				} else {
					setCompoundDrawablesWithIntrinsicBounds(null, this
							.getContext().getResources()
							.getDrawable(R.drawable.j7_btn_dl_pause), null,
							null);
					setText(this.getContext().getResources()
							.getString(R.string.j7_download_pause));
				}
				break;
			}
		}
	}

	/**
	 * Derives the starting code from the database. An inactive app gets 0. An active app with a
	 * completed record gets 1 if it is the latest version and 4 if not. An active app without a
	 * completed record takes the stored status. For example, an active app whose completed record
	 * is not the latest shows the update label, and a click then downloads it again.
	 * onStatusChanged is called directly so the button paints at once.
	 */
	public final void bindApp(AppInfo appInfo) {
		this.appInfo = appInfo;
		this.appId = appInfo.id;
		if (downloadManager != null) {
			if (downloadManager.isActive(this.appId)) {
				AppInfo completedApp = downloadManager
						.getCompletedApp(this.appId);
				if (completedApp != null) {
					if (downloadManager.isLatest(this.appId))
						this.status = 1;
					else
						this.status = 4;
				} else {
					this.status = downloadManager.getStatus(this.appId);
				}
				this.onStatusChanged(this.appId, this.status);
			} else
				this.onStatusChanged(this.appId, 0);
		}
	}

	public final void setListener(ToggleListener listener) {
		this.listener = listener;
	}

	/**
	 * Marks the button paused, then shows 2 (pause look) when getState returns 0 and -2 (resume
	 * look) otherwise. Nothing is painted when the database is missing.
	 */
	public final void bindPausedApp(AppInfo appInfo) {
		this.appInfo = appInfo;
		this.appId = appInfo.id;
		this.paused = true;
		if (this.downloadManager != null) {
			if (this.downloadManager.getState(this.appId) == 0)
				this.onStatusChanged(this.appId, 2);
			else
				this.onStatusChanged(this.appId, -2);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		AppInfo app = null;
		switch (this.status) {
		case -2:
			// Resume path: reads the stored record and read length, starts the service with status
			// extra 4, then sets the database status to 0. A missing record makes the click do
			// nothing.
			app = this.downloadManager.getApp(this.appId);
			if (app != null) {
				int readLen = downloadManager.getReadLength(this.appId);
				intent = new Intent(this.context, DownloadService.class);
				intent.putExtra("apkUrl", app.apkUrl);
				intent.putExtra("appId", app.id);
				intent.putExtra("name", app.name);
				intent.putExtra("apkName", app.apkName);
				intent.putExtra("readLen", readLen);
				intent.putExtra("status", 4);
				this.context.startService(intent);
				downloadManager.updateStatus(this.appId, 0);
			}
			break;
		case 3:
			app = downloadManager.getApp(this.appId);
			AppUtils.launchApp(this.context, app.packageName);
			if (this.listener != null) {
				this.listener.onToggled(false);
			}
			break;
		case 0:
			// When addApp returns false nothing is queued: no service, no toast and no listener
			// call.
			if (downloadManager.addApp(this.appInfo)) {
				intent = new Intent(this.context, DownloadService.class);
				intent.putExtra("apkUrl", this.appInfo.apkUrl);
				intent.putExtra("appId", this.appInfo.id);
				intent.putExtra("name", this.appInfo.name);
				intent.putExtra("apkName", this.appInfo.apkName);
				this.context.startService(intent);
				Toast.makeText(this.context.getApplicationContext(),
						this.context.getResources().getString(R.string.j7_insert_download_list),
						Toast.LENGTH_SHORT).show();
				if (this.listener != null) {
					this.listener.onToggled(true);
				}
			}
			break;
		case 1:
			// apkName is used as the file path of the downloaded APK that is handed to the
			// installer.
			File apkFile = new File(this.appInfo.apkName);
			String msgStr = "dsize=" + apkFile.length() + " tsize="
					+ this.appInfo.size;
			AppUtils.debugLog();
			AppUtils.install(this.context, apkFile);
			break;
		case 4:
			// Removes the app's entry, reads the completed record back, and starts a download from
			// it with no readLen, so no read length is carried over.
			downloadManager.removeApp(this.appId);
			app = downloadManager.getCompletedApp(this.appId);
			intent = new Intent(context, DownloadService.class);
			intent.putExtra("apkUrl", app.apkUrl);
			intent.putExtra("appId", app.id);
			intent.putExtra("name", app.name);
			intent.putExtra("apkName", app.apkName);
			this.context.startService(intent);
			if (this.listener != null) {
				this.listener.onToggled(true);
			}
			Toast.makeText(context, this.getResources().getString(R.string.j7_insert_download_list),
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// While not paused, code 2 only shows the j7_downloading_list toast. When paused it
			// resumes like code -2, but it sends status extra 3 and stores status 1.
			if (!paused) {
				Toast.makeText(this.context.getApplicationContext(),
						this.context.getResources().getString(R.string.j7_downloading_list),
						Toast.LENGTH_SHORT).show();
			} else {
				app = this.downloadManager.getApp(this.appId);
				if (app != null) {
					int readLen = this.downloadManager.getReadLength(this.appId);
					intent = new Intent(this.context, DownloadService.class);
					intent.putExtra("apkUrl", app.apkUrl);
					intent.putExtra("appId", app.id);
					intent.putExtra("name", app.name);
					intent.putExtra("apkName", app.apkName);
					intent.putExtra("readLen", readLen);
					intent.putExtra("status", 3);
					this.context.startService(intent);
					this.downloadManager.updateStatus(this.appId, 1);
				}
			}
			break;
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		// Skips registration when the constructor found no database, the same condition the
		// constructor uses.
		if (downloadManager != null) {
			AppDatabase.registerListener(this);
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Pairs with the registration in the constructor or onAttachedToWindow.
		AppDatabase.unregisterListener(this);
	}
}
