/*
 * Reacts to the end of an SDK payment, carrying the serial and num captured at construction. Every
 * status code shows a toast. Only status 0 also records the serial on the midlet through
 * MainMidlet.setSerialOf and posts message 21 to the main activity's handler, with serial and num
 * in its bundle.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lorlazo.MainActivity;

import mobi.quadelia.sdk.OnPayProcessListener;

import util.MainMidlet;

public class PayProcessListener implements OnPayProcessListener {

	final MainMidlet midlet;
	
	private final String serial;
	private final int num;

	public PayProcessListener(final MainMidlet midlet, final String serial, final int num) {
		super();
		this.midlet = midlet;
		this.serial = serial;
		this.num = num;
	}

	@Override
	public void finishPayProcess(final int statusCode) {
		switch (statusCode) {
		case 0:
			Toast.makeText(MainMidlet.getContext(), "购买成功!", 3000).show();
			MainMidlet.setSerialOf(midlet, serial);
			
			Bundle bundle = new Bundle();
			bundle.putString("serial", serial);
			bundle.putInt("num", num);
			Message msg = MainActivity.getInstance().getHandler()
					.obtainMessage(21);
			msg.setData(bundle);
			MainActivity.getInstance().getHandler().sendMessage(msg);
			break;
		// -1 gets its own cancel text; -3 and every other non-zero code share the same failure
		// text.
		case -1:
			Toast.makeText(MainMidlet.getContext(), "购买取消...", 3000).show();
			break;
		case -3:
			Toast.makeText(MainMidlet.getContext(), "购买失败!", 3000).show();
			break;
		default:
			Toast.makeText(MainMidlet.getContext(), "购买失败!", 3000).show();
			break;
		}
	}
}
