/*
 * Wraps one comment row's view and finds its name, content, floor, time, icon and star-layout
 * children by id on each getter call, keeping no references to those children.
 */
package mobi.quadelia;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 评论列表一行的视图
 */
final class CommentViewHolder {
	final CommentListAdapter adapter;
	private final View itemView;

	CommentViewHolder(CommentListAdapter adapter, View view) {
		this.adapter = adapter;
		this.itemView = view;
	}

	/**
	 * Each getter searches the row again with findViewById and returns null when the row's layout
	 * has no view with that id.
	 */
	TextView getUserName() {
		return (TextView) itemView.findViewById(R.id.j7_username);
	}

	TextView getContent() {
		return (TextView) itemView.findViewById(R.id.j7_content);
	}

	TextView getFloor() {
		return (TextView) itemView.findViewById(R.id.j7_index);
	}

	TextView getTime() {
		return (TextView) itemView.findViewById(R.id.j7_time);
	}

	ImageView getIcon() {
		return (ImageView) itemView.findViewById(R.id.j7_usericon);
	}

	LinearLayout getStarLayout() {
		return (LinearLayout) itemView.findViewById(R.id.j7_app_heat);
	}
}
