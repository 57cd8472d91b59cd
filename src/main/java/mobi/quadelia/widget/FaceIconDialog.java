/*
 * Dialog for choosing an avatar from a male grid and a female grid. onCreate wires the grid's item
 * listener and the gender radio group. It then sets up a request to the getAvatarList method,
 * whose FaceListCallback fills the URL and id arrays and both adapters. The fields are
 * package-visible so these helper classes can read and write them.
 */
package mobi.quadelia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioGroup;

import mobi.quadelia.R;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.net.ImageLoader;
import mobi.quadelia.util.AppConfig;

public final class FaceIconDialog extends Dialog {
	private RadioGroup genderGroup;
	GridView faceGrid;
	/**
	 * Both adapters stay null until FaceListCallback has parsed a successful response.
	 */
	BaseAdapter maleAdapter;
	BaseAdapter femaleAdapter;
	AvatarSelectCallback listener;
	String[] maleUrls;
	String[] femaleUrls;
	int[] maleIds;
	int[] femaleIds;
	/**
	 * 1 means male and 2 female, as set by GenderCheckListener. It starts on male, matching the
	 * male adapter that the callback puts on the grid.
	 */
	int gender = 1;
	ImageLoader imageLoader = new ImageLoader();
	Context context;

	public FaceIconDialog(Context context) {
		super(context, R.style.j7_UpdateDialog);
		this.context = context;
	}

	public final void setListener(AvatarSelectCallback listener) {
		this.listener = listener;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_change_face_icon);

		this.genderGroup = (RadioGroup) findViewById(R.id.j7_radiogroup);
		this.faceGrid = ((GridView) findViewById(R.id.j7_gridview_face));
		this.faceGrid.setOnItemClickListener(new FaceItemClickListener(this));
		this.genderGroup
				.setOnCheckedChangeListener(new GenderCheckListener(this));
		String str = AppConfig.SERVER_URL + "method=getAvatarList";

		HttpRequest request = HttpRequest.create(this.context, str);
		request.setShowLoading(false);
		request.setListener(new FaceListCallback(this));
	}
}
