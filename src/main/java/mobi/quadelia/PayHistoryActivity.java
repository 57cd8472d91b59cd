/*
 * Lists the current account's spending and top-up records. onCreate builds a queryUsertTrans-style
 * request from PAY_URL and the stored user id, and sends it with this activity as the text
 * listener. textLoaded turns the reply into one text line per record and shows the no-record label
 * when nothing was parsed.
 */
package mobi.quadelia;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消费记录：列出当前账号的乐券消费与充值记录（queryUsertTrans）
 */
public class PayHistoryActivity extends Activity implements View.OnClickListener, TextLoadListener {

	private ListView listView;
	private TextView noRecordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initActivity(this);
		setContentView(R.layout.j7_payhistory);
		((TextView) findViewById(R.id.j7_catalog_name)).setText(R.string.j7_consume_records);
		findViewById(R.id.j7_btn_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.j7_list);
		noRecordView = (TextView) findViewById(R.id.j7_txt_no_record);

		String url = AppConfig.PAY_URL + "method=" + AppConfig.TYPE_GET_PAY_HISTOTY + "&userId="
				+ AccountManager.getInstance(this).getUserId();
		// The reply comes back through textLoaded.
		HttpRequest.create(this, url).send(this);
	}

	public void onClick(View v) {
		finish();
	}

	/**
	 * 每条记录一行：时间、金额（乐券）、结果
	 */
	public void textLoaded(String text) {
		// rows starts empty, so a null reply, a result other than 1 or a parse error all end up
		// showing the no-record label.
		List rows = new ArrayList();
		try {
			if (text != null) {
				JSONObject json = new JSONObject(text);
				// Only result 1 counts as success. On any other value rows stays empty.
				if (AppUtils.getJsonInt(json, "result") == 1) {
					JSONArray list = json.getJSONObject("data").getJSONArray("list");
					for (int i = 0; i < list.length(); i++) {
						JSONObject item = list.getJSONObject(i);
						// Each row joins time, amount and result with two spaces. For example,
						// time T, amount 50 and result R give "T  50  R".
						rows.add(AppUtils.getJsonString(item, "time") + "  " + AppUtils.getJsonInt(item, "amount") + "  "
								+ AppUtils.getJsonString(item, "result"));
					}
				}
			}
		} catch (Exception e) {
			// If one item fails to parse, the rows already added are kept and the rest are
			// dropped.
			e.printStackTrace();
		}
		// Exactly one of the label and the list content is meaningful: the label shows only when
		// rows is empty.
		noRecordView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, rows));
	}
}
