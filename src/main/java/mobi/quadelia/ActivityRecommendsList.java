/*
 * Shows a recommended-apps screen: a flow header above a paged list. In standalone mode it wires
 * the back and "my games" title buttons and a task-count badge; otherwise it hides the title bar.
 * onCreate builds a cached HttpRequest for the header's recommendation query, with
 * RecommendsTextLoadedListener as its listener. It also feeds the list through a PagedListAdapter
 * backed by an AppListRequest. The flowStarted flag pairs viewFlow.a() in onStart with
 * viewFlow.b() in onStop, and markFlowStarted lets other classes set that flag.
 */
package mobi.quadelia;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import mobi.quadelia.account.AppListRequest;
import mobi.quadelia.adapter.PagedListAdapter;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.CircleFlowIndicator;
import mobi.quadelia.widget.HeadNoScrollListView;
import mobi.quadelia.widget.MarqueeTextView;
import mobi.quadelia.widget.ViewFlow;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ActivityRecommendsList extends Activity {
	private TextView badgeText;
	Context context;

	RelativeLayout headerView;
	ViewFlow viewFlow;
	CircleFlowIndicator flowIndicator;// 滑动条，显示滑动推荐的位置
	AppListRequest loader;
	private HttpRequest httpRequest;
	
	/**
	 * True between a call to viewFlow.a() and the matching viewFlow.b(), so neither is called
	 * twice in a row.
	 */
	boolean flowStarted=false;
	
	static void markFlowStarted(ActivityRecommendsList list) {
		list.flowStarted = true;
	}

	/**
	 * Reads the task count from AppUtils and hides the badge when it is zero and add is false.
	 * With add true the shown count is one higher, even from zero: a count of 3 with add true
	 * shows "4". Counts above nine take a separate branch and don't set the digits.
	 */
	public final void updateBadge(boolean add) {
		// 非独立模式下标题栏隐藏，没有角标
		if (badgeText == null) {
			return;
		}

		int count = AppUtils.getTaskCount(this);
		if (count == 0 && !add) {
			badgeText.setVisibility(View.GONE);
		}

		if (count > 0 || add) {
			if (add)
				count = count + 1;
			badgeText.setVisibility(View.VISIBLE);
			if (count > 9) {
				badgeText.setText("" );	
			} else {
				 badgeText.setText(count + "");
			}			
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_ac_recommend_app_list);
		this.context = this;
		MarqueeTextView jutil1 = (MarqueeTextView) this
				.findViewById(R.id.j7_catalog_name);// 更多推荐文字
		jutil1.setText(context.getResources().getString(R.string.j7_more_recommend));

		if (AppConfig.isStandalone()) {// 只推荐
			Button backButton = (Button) findViewById(R.id.j7_btn_back);
			backButton.setOnClickListener(new CloseRecommendsListener(this));

			Button myGamesBtn = (Button) findViewById(R.id.j7_signoff);// 我的游戏按钮
			myGamesBtn.setText(context.getResources().getString(
					R.string.j7_title_my_games));
			myGamesBtn.setOnClickListener(new OpenMyGamesListener(this));

			badgeText = (TextView) findViewById(R.id.j7_tab_label_num);
		} else {
			findViewById(R.id.j7_title).setVisibility(View.GONE);
		}

			headerView = (RelativeLayout) getLayoutInflater()
					.inflate(R.layout.j7_gallery_flow_layout, null, false);
			
			Context context = this.context;
			String URL = AppConfig.SERVER_URL;
			// Each pair is appended as name=value&, so the URL ends with
			// "method=recommendTopList&type=0&pageSize=3&pageNo=1&", including the trailing
			// ampersand.
			ArrayList params = new ArrayList();
			params.add(new BasicNameValuePair("method", "recommendTopList"));
			params.add(new BasicNameValuePair("type", "0"));
			params.add(new BasicNameValuePair("pageSize", "3"));
			params.add(new BasicNameValuePair("pageNo", "1"));
			if (params != null && params.size() > 0) {
				for (Iterator it = params.iterator(); it.hasNext();) {
					NameValuePair pair = (NameValuePair) it.next();
					URL += pair.getName() + "=" + pair.getValue() + "&";
				}
			}
			
			httpRequest = HttpRequest.create(context, URL);
			httpRequest.setCacheEnabled(true);
			httpRequest.setCacheTime(3600L);
			httpRequest.setListener(new RecommendsTextLoadedListener(this));
			
			HeadNoScrollListView listView = (HeadNoScrollListView) this
					.findViewById(R.id.j7_list);
			
			// The header is added before setAdapter, as ListView required on older platform
			// versions. Passing false to addHeaderView makes the header not selectable.
			listView.setHeadLayout(headerView);
			listView.addHeaderView(headerView, null, false);
			
			loader = new AppListRequest(this, "recommendList", this.context);

		PagedListAdapter listAdapter = new PagedListAdapter(
				listView, this, R.layout.j7_loading, R.layout.j7_reloading,
				loader);

		listView.setSelector(R.drawable.j7_list_selector_background);
		listView.setAdapter(listAdapter);
		// The adapter also receives scroll events, using the loader together with the loading and
		// reloading layouts it was given.
		listView.setOnScrollListener(listAdapter);
		listView.setOnItemClickListener(new RecommendItemClickListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only in standalone mode. Otherwise the method returns false
		// without calling super, which leaves the key to other handlers.
		if (AppConfig.isStandalone()) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.finish();
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so that returning from another screen shows the current task count.
		this.updateBadge(false);
	}
	
	@Override
	protected void onStart() {
		// The null check covers the case where viewFlow has not been set yet; in that case a() is
		// retried on the next onStart.
		if (!this.flowStarted) {
			if (viewFlow != null) {
				viewFlow.a();
				this.flowStarted = true;
			}
		}
		super.onStart();
	}

	@Override
	protected void onStop() {

		// Resets the flag after b() so that the next onStart calls a() again.
		if (this.flowStarted) {
			viewFlow.b();
			this.flowStarted = false;
		}
		super.onStop();
	}


}
