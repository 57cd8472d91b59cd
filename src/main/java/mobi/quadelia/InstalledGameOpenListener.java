/*
 * Launches the game whose package name is the tapped view's tag; InstalledGameAdapter attaches
 * this listener to each row's first options layout.
 */
package mobi.quadelia;

import android.view.View;

import mobi.quadelia.util.AppUtils;

final class InstalledGameOpenListener implements View.OnClickListener {
	
	final InstalledGameAdapter adapter;
	
	InstalledGameOpenListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View v)
    {
		String packageName = (String)v.getTag();
		AppUtils.launchGame(adapter.activity, packageName);
    }
}
