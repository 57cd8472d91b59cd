/*
 * Launches an installed game from its play button. The package name is the view's tag, which
 * InstalledGameAdapter.bindView sets from the _package column.
 */
package mobi.quadelia;

import android.util.Log;
import android.view.View;

import mobi.quadelia.util.AppUtils;

final class GamePlayClickListener implements View.OnClickListener {
	
final InstalledGameAdapter adapter;
	
	GamePlayClickListener(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onClick(View v)
    {
		String packageName = (String)v.getTag();
		Log.i("start game:",packageName);
		AppUtils.launchGame(adapter.activity, packageName);
		
    }

}
