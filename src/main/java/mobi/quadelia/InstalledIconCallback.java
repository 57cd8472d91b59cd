/*
 * Receives a loaded icon for the installed-games list and sets it on the ImageView in
 * adapter.listView whose tag equals the icon URL, or uses the small placeholder when the drawable
 * is null.
 */
package mobi.quadelia;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.quadelia.net.ImageLoadListener;

final class InstalledIconCallback implements ImageLoadListener {

	final InstalledGameAdapter adapter;
	
	InstalledIconCallback(InstalledGameAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void onImageLoaded(Drawable drawable, String url) {
		ImageView iconView = (ImageView)adapter.listView
	            .findViewWithTag(url);
	    if(iconView != null)
	    {
	        if(drawable != null)
	            iconView.setImageDrawable(drawable);
	        else
	            iconView.setImageResource(R.drawable.j7_holderimage_small);
	    }
		
	}

}
