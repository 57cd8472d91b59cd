/*
 * Parses the avatar list response into FaceIconDialog's state. A reply with result 1 carries
 * data.maleList and data.femaleList, each an array of objects with url and avatarId. These become
 * parallel URL and id arrays per gender and one adapter per gender, and the male adapter goes on
 * the grid. A null text or any other result leaves the dialog unchanged.
 */
package mobi.quadelia.widget;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppUtils;

final class FaceListCallback implements TextLoadListener {

	final FaceIconDialog dialog;

	FaceListCallback(FaceIconDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void textLoaded(String text) {
		try {
			if ((text != null)) {
				JSONObject jsonObject = new JSONObject(text);
				int result = AppUtils.getJsonInt(jsonObject, "result");
				if (result == 1) {
					JSONObject obj = jsonObject.getJSONObject("data");
					JSONArray maleArray = obj.getJSONArray("maleList");
					int size = maleArray.length();

					// The URL and id arrays share indexes, so grid position i maps to avatar id i.
					this.dialog.maleUrls = new String[size];
					this.dialog.maleIds = new int[size];
					for (int i = 0; i < size; i++) {
						JSONObject maleObject = maleArray.getJSONObject(i);
						this.dialog.maleUrls[i] = maleObject.getString("url");
						this.dialog.maleIds[i] = maleObject.getInt("avatarId");
					}

					JSONArray femaleArray = obj.getJSONArray("femaleList");
					size = femaleArray.length();
					this.dialog.femaleUrls = new String[size];
					this.dialog.femaleIds = new int[size];
					for (int i = 0; i < size; i++) {
						JSONObject femaleObject = femaleArray.getJSONObject(i);
						this.dialog.femaleUrls[i] = femaleObject
								.getString("url");
						this.dialog.femaleIds[i] = femaleObject
								.getInt("avatarId");
					}

					this.dialog.maleAdapter = new FaceGridAdapter(this.dialog,
							this.dialog.maleUrls);
					this.dialog.femaleAdapter = new FaceGridAdapter(
							this.dialog, this.dialog.femaleUrls);
					this.dialog.faceGrid.setAdapter(this.dialog.maleAdapter);
				} else {
					return;
				}
			}
		} catch (Exception e) {
			StringBuilder str = new StringBuilder();
			str.append("e = " + e.getMessage());
			AppUtils.debugLog();
			Log.w("FaceListCallback", str.toString(), e);
		}
	}
}
