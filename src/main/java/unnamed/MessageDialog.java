/*
 * Screen that only prepares an alert. buildDialog gathers the optional title, message and icon
 * into an AlertDialog.Builder with one OK button, and getBuilder hands that builder out until
 * release drops it. The screen has no views of its own, so both view factories return null, and
 * back presses do nothing.
 */
package unnamed;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;

public class MessageDialog extends BaseScreen {
	private String message;
	private String title;
	private Image icon;
	private TypeTag tag;
	private AlertDialog.Builder builder;
	private long durationMillis = 3000L;
	
	public MessageDialog(String title, String message, Image icon, TypeTag tag) {
		super();
		this.tag = tag;
		this.title = title;
		this.message = message;
		this.icon = icon;

	}

	@Override
	public void buildDialog(BaseMidlet baseMidlet) {
		// The local builder shadows the field and is stored only once fully set up, so getBuilder
		// returns null before buildDialog runs and after release.
		AlertDialog.Builder builder = new AlertDialog.Builder(BaseMidlet.getContext());
	
		if (title != null) {
			builder.setTitle(title);
		}
		if (message != null) {
			builder.setMessage(message);
		}
		if (icon != null) {
			builder.setIcon(new BitmapDrawable(icon.getBitmap()));
		}
		// A null listener leaves the button with only the dialog's own dismiss behaviour.
		builder.setPositiveButton("确定", null);
		this.builder = builder;
	}

	@Override
	public void release() {
		this.builder = null;
	}

	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	@Override
	public ViewGroup createViewGroup() {
		return null;
	}

	@Override
	public View createView() {
		return null;
	}
	
	@Override
	public void onBack(){
	}
}
