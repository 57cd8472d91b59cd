/*
 * Lists the apps that AppDatabase returns for state 4, inside an ActivityMyGames parent. The
 * layout, cursor and adapter are rebuilt on every resume. The old cursor is closed before a new
 * query, the empty view appears when there are no rows, and an update-all button appears for two
 * or more rows. The last cursor is closed on destroy.
 */
package mobi.quadelia;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import mobi.quadelia.download.AppDatabase;
import mobi.quadelia.net.ImageLoader;

/**
 * 可更新游戏列表
 */
public class ActivityUpdatableList extends Activity {
	private ListView listView;
	private RelativeLayout emptyView;

	private int position = 0;
	private Cursor cursor = null;// 游标
	ActivityMyGames myGames;
	ImageLoader dataLoader = new ImageLoader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException unless the hosting parent is an ActivityMyGames.
		this.myGames = (ActivityMyGames) this.getParent();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.cursor != null)
			this.cursor.close();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return false;
	}

	@Override
	public void onResume() {
		super.onResume();

		setContentView(R.layout.j7_ac_catalog_list);// 可更新列表activity显示布置
		this.emptyView = (RelativeLayout) findViewById(R.id.j7_no_mission);// 没更新界面显示布置
		this.listView = ((ListView) findViewById(R.id.j7_list));// 可更新游戏列表
		this.listView.setSelector(R.drawable.j7_listview_item_select);
		this.listView.setVisibility(View.VISIBLE);
		AppDatabase dm = AppDatabase.getInstance(this);
		// Closes the previous resume's cursor before replacing it, so each resume holds only one
		// open cursor.
		if (this.cursor != null)
			this.cursor.close();
		this.cursor = dm.getAppsByState(4);
		if (this.cursor.getCount() == 0)
			this.emptyView.setVisibility(View.VISIBLE);
		// Needs at least two rows: with a single updatable app, the update-all button stays
		// hidden.
		if ((this.cursor != null) && (this.cursor.getCount() > 1)) {
			Button button = (Button) findViewById(R.id.j7_update_all);
			button.setVisibility(View.VISIBLE);
			button.setOnClickListener(new DownloadAllListener(this));// 全部更新按钮监听
		}

		LinearLayout footView = (LinearLayout) findViewById(R.id.j7_load);
		footView.setVisibility(View.GONE);

		UpdatableListAdapter adapter = new UpdatableListAdapter(this,
				this.listView, this, this.cursor);
		this.listView.setAdapter(adapter);

		this.listView.setOnItemClickListener(new GameItemClickListener(this));

	}
}
