/*
 * Screen for posting a rating and comment about a game or an article, chosen by the "type" extra.
 * onCreate resolves the user id, wires the buttons and reads the target id, name and type from the
 * Intent. A send click URL-encodes the text and either posts MSG_EMPTY_COMMENT to uiHandler or
 * shows the loading dialog. It then builds a GET-style URL from AppConfig.SERVER_URL and hands it
 * to an HttpRequest, with the result going to CommentSubmitCallback. markRefreshCommentList is a
 * static, package-visible helper that sets the refreshCommentList flag in egame_preference.
 */
package mobi.quadelia;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import mobi.quadelia.account.AccountManager;
import mobi.quadelia.model.Comment;
import mobi.quadelia.net.HttpRequest;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 评论提交界面
 */
public class GameCommentActivity extends Activity implements View.OnClickListener {
	Context		context; 		    // 上下文对象

	private Button		backButton;			// 返回按钮
	private Button		sendButton;			// 发送评论Button
	private Button		cancelButton;		// 关闭按钮
	private RatingBar	ratingBar;			// 评论的分数值
	private EditText	commentInput;		// 评论文字的输入框

	private AccountManager	accountManager;	// 账户信息变化接口

	private int userId;					// ID	
	/**
	 * Used as userId when nobody is logged in, so anonymous comments are sent with userId=0.
	 */
	private int defaultUserId = 0;			// defaultId
	private String targetName;				// 在titleText中显示游戏名称
	private TextView titleText;				// 激活页面名称

	private HttpRequest httpTask;			// 网络请求
	private Comment comment;				// 评论类

	private int targetId;					// Id
	/**
	 * 0 posts an app comment, 1 posts an article comment, and any other value sends only appId
	 * without a method.
	 */
	private int commentType;				// 评论类型，是游戏评论还是攻略评论

	/**
	 * Codes passed through postResult to uiHandler, whose handling lives in CommentResultHandler.
	 */
	int MSG_NONE = 0;
	int MSG_SUBMIT_OK = 1;
	int MSG_FAILED = 2;
	int MSG_EMPTY_COMMENT = 9;

	Dialog loadingDialog;
	/**
	 * Builds a plain Message carrying only the code and queues it on uiHandler.
	 */
	final void postResult(int msg) {
		Message message = new Message();
		message.what = msg;
		uiHandler.sendMessage(message);
	}
	
	// 标记评论列表需要刷新
	static void markRefreshCommentList(GameCommentActivity activity) {
		// Mode 0 is Context.MODE_PRIVATE, and this is the same preference file the checkout screen
		// uses.
		SharedPreferences.Editor editor = activity.getSharedPreferences("egame_preference", 0).edit();
		editor.putBoolean("refreshCommentList", true);
		editor.commit();
	}
	
	// Callback to update the UI once a msg is received
	private Handler uiHandler = new CommentResultHandler(this);
		

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.j7_btn_back:		     // 返回
		case R.id.j7_btn_cancel:		 // 返回
			finish();
			break;
		case R.id.j7_btn_send:		 // 提交评论
			// The cast drops any fraction: a 3.5-star rating is sent as 3.
			comment.grade = (int) ratingBar.getRating();
			try {
				// UTF-8 is always supported, so the catch branch is not expected to run. Encoding
				// lets the text sit directly in the query string.
				comment.content = URLEncoder.encode(commentInput.getText().toString(), "UTF-8");
			} catch (UnsupportedEncodingException e2) {
				AppUtils.logError();
				e2.printStackTrace();
			}
			// Empty input encodes to an empty string and is rejected here. Input of only spaces
			// encodes to "+" characters and is sent.
			if (comment.content.equals("")) {
				postResult(MSG_EMPTY_COMMENT);

			} else {
				loadingDialog.show();
				
				//拼接参数
				String url = AppConfig.SERVER_URL;
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// With sourceType 0 from GameInfoActivity, the request uses addAppComment with
				// appId set to the game id.
				if(commentType == 0){
					params.add(new BasicNameValuePair("method","addAppComment"));
					params.add(new BasicNameValuePair("appId",""+targetId));
				} else if(commentType == 1) {
					params.add(new BasicNameValuePair("method","addArticleComment"));
					params.add(new BasicNameValuePair("articleId",""+targetId));
				} else {
					
					params.add(new BasicNameValuePair("appId",""+targetId));
				}
				params.add(new BasicNameValuePair("grade",comment.grade+""));
				params.add(new BasicNameValuePair("content",comment.content));
				params.add(new BasicNameValuePair("userId",""+userId));
				
				// Every pair is appended as name=value&, so the URL ends with a trailing "&". For
				// example, type 0, id 5, grade 4, text "ok" and userId 0 give SERVER_URL followed
				// by method=addAppComment&appId=5&grade=4&content=ok&userId=0&.
				if (params.size() > 0) {
					for (NameValuePair p : params) {
						url += p.getName() + "=" + p.getValue() + "&";
					}
				}
				
				httpTask = HttpRequest.create(context, url);
				// The HttpRequest shows no dialog of its own because this screen already displays
				// loadingDialog.
				httpTask.setShowDialog(false);
				
				// Completion is handled by CommentSubmitCallback, which receives this activity.
				httpTask.setListener(new CommentSubmitCallback(this));
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.j7_game_comment);

		context = getBaseContext();

		accountManager = AccountManager.getInstance(context);
		// The id is read once here, so logging in while this screen is open does not change the id
		// that is sent.
		if (accountManager.isLoggedIn())
			userId = accountManager.getUserId();
		else
			userId = defaultUserId;

		comment = new Comment();

		backButton = (Button) findViewById(R.id.j7_btn_back);
		sendButton = (Button) findViewById(R.id.j7_btn_send);
		cancelButton = (Button) findViewById(R.id.j7_btn_cancel);
		ratingBar = (RatingBar) findViewById(R.id.j7_ratingBar1);
		titleText = (TextView) findViewById(R.id.j7_catalog_name);
		commentInput = (EditText) findViewById(R.id.j7_edittext_comment);

		cancelButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// 提示
		loadingDialog = new Dialog(this, R.style.j7_Dialog_Loading2);
		loadingDialog.setContentView(R.layout.j7_windowload_layout);
		loadingDialog.setCancelable(true);

		// The watcher is given this activity so it can react to edits of the comment text.
		commentInput.addTextChangedListener(new CommentTextWatcher(this));

		// "id", "name" and "type" are the extras GameInfoActivity puts on the Intent for its
		// comment button.
		targetId = getIntent().getExtras().getInt("id");
		targetName = getIntent().getExtras().getString("name");
		commentType = getIntent().getExtras().getInt("type");
		titleText.setText(targetName);
	}

}
