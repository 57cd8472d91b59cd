/*
 * Opens GameInfoActivity for the tapped game, passing the app id and displayed name read from the
 * row's view holder.
 */
package mobi.quadelia;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

/*
 * 点击列表中的项目，携带 appID 和游戏名字转到详情游戏界面中去
 */
final class GameItemClickListener implements AdapterView.OnItemClickListener {
    GameItemClickListener(ActivityUpdatableList activity) {
        this.activity = activity;
    }

    final ActivityUpdatableList activity;

    public final void onItemClick(AdapterView<?> parent, View view,
                                  int pos, long id) {
        Intent i = new Intent(activity, GameInfoActivity.class);
        // Rows must carry a ViewHolder tag, as UpdatableListAdapter sets, or the cast fails.
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        int appId = viewHolder.appId;
        i.putExtra("id", appId);
        i.putExtra("name", viewHolder.nameView.getText());
        activity.startActivity(i);
    }
}
