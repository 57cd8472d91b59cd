/*
 * Parses the game detail reply for GameIntroduceActivity and fills the screen from it. A valid
 * reply with an OK result fills gameInfo, builds downloadInfo from it, binds the download button,
 * stores the download fields in the "egame_preference" preferences, starts the icon load and sets
 * the title, version, description, size and star views before swapping the loading view for the
 * content. A null reply, text that does not parse, any other result code or a JSONException from a
 * required key all end in access$900 instead.
 */
package mobi.quadelia;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import mobi.quadelia.net.TextLoadListener;
import mobi.quadelia.util.AppConfig;
import mobi.quadelia.util.AppUtils;
import mobi.quadelia.widget.DownloadButton;

import org.json.JSONException;
import org.json.JSONObject;

// Referenced classes of package mobi.quadelia:
//            GameIntroduceActivity

final class GameDetailLoader
    implements TextLoadListener
{

    public final void textLoaded(String s)
    {
        try
        {
            if (s != null)
            {
                JSONObject jsonobject;
                try
                {
                    // Parse failures have their own catch, so any exception here, not only
                    // JSONException, ends the method after access$900.
                    jsonobject = new JSONObject(s);
                }
                catch (Exception exception)
                {
                    (new StringBuilder("e = ")).append(exception.getMessage()).toString();
                    AppUtils.logDebug();
                    GameIntroduceActivity.access$900(activity);
                    return;
                }
                activity.resultCode = AppUtils.getInt(jsonobject, "result");
                if (activity.resultCode == activity.RESULT_OK)
                {
                    // name, desc, icon and pic1 to pic3 are required: a missing one throws
                    // JSONException, which is logged and then ends in access$900.
                    JSONObject jsonobject1 = jsonobject.getJSONObject("data");
                    activity.gameInfo.name = jsonobject1.getString("name");
                    activity.gameInfo.description = jsonobject1.getString("desc");
                    activity.gameInfo.appSize = AppUtils.getInt(jsonobject1, "appSize");
                    activity.gameInfo.iconPath = jsonobject1.getString("icon");
                    activity.gameInfo.heat = AppUtils.getInt(jsonobject1, "heat");
                    activity.gameInfo.version = AppUtils.formatVersion(AppUtils.getString(jsonobject1, "version"));
                    activity.gameInfo.shareContent = AppUtils.getString(jsonobject1, "shareContent");
                    // Exactly three screenshot URLs are built from pic1, pic2 and pic3, each
                    // prefixed with IMG_URL; for example a pic2 value of "a.png" becomes IMG_URL +
                    // "a.png" at index 1.
                    String as[] = new String[3];
                    for (int i = 0; i < as.length; i++)
                        as[i] = (new StringBuilder(String.valueOf(AppConfig.IMG_URL))).append(jsonobject1.getString((new StringBuilder("pic")).append(i + 1).toString())).toString();

                    activity.screenshots.loadImages(as);
                    activity.downloadInfo.id = AppUtils.getInt(jsonobject1, "id");
                    // downloadInfo takes the name and size already parsed into gameInfo, so these
                    // lines must stay after the gameInfo assignments.
                    activity.downloadInfo.name = activity.gameInfo.name;
                    // The local file name joins MEMORY, "games/" and the game name; a name of
                    // "Chess" gives MEMORY + "games/Chess.apk".
                    activity.downloadInfo.apkName = (new StringBuilder(String.valueOf(AppConfig.MEMORY))).append("games/").append(activity.downloadInfo.name).append(".apk").toString();
                    activity.downloadInfo.iconUrl = (new StringBuilder(String.valueOf(AppConfig.IMG_URL))).append(activity.gameInfo.iconPath).toString();
                    activity.downloadInfo.size = activity.gameInfo.appSize;
                    // These four fields are set only when their keys are present; if a key is
                    // absent the field keeps whatever downloadInfo held before.
                    // downloadInfo.version gets the raw version string, while gameInfo.version
                    // holds the formatted one.
                    if (jsonobject1.has("heat"))
                        activity.downloadInfo.grade = AppUtils.getInt(jsonobject1, "heat");
                    if (jsonobject1.has("app"))
                        activity.downloadInfo.apkUrl = (new StringBuilder(String.valueOf(AppConfig.APP_URL))).append(jsonobject1.getString("app")).toString();
                    if (jsonobject1.has("version"))
                        activity.downloadInfo.version = jsonobject1.getString("version");
                    if (jsonobject1.has("package"))
                        activity.downloadInfo.packageName = jsonobject1.getString("package");
                    // The share link is shareContent followed by PRODUCT, "/s/", the game id and
                    // this device's id; an id of 42 gives shareContent + PRODUCT + "/s/42/" +
                    // deviceId.
                    String s1 = (new StringBuilder(String.valueOf(activity.gameInfo.shareContent))).append(AppConfig.PRODUCT).append("/s/").append(activity.downloadInfo.id).append("/").append(activity.deviceInfo.getDeviceId()).toString();
                    activity.shareUrlHelper.setShareText(s1);
                    activity.downloadInfo.shareUrl = s1;
                    activity.downloadButton = (DownloadButton)activity.findViewById(R.id.j7_action);
                    // bindApp runs only after every downloadInfo field above is filled, so the
                    // button gets the complete record.
                    activity.downloadButton.bindApp(activity.downloadInfo);
                    // Mode 0 is MODE_PRIVATE. Each key is written in its own edit and synchronous
                    // commit, so the nine values are stored one by one rather than as a single
                    // batch.
                    SharedPreferences sharedpreferences = activity.getSharedPreferences("egame_preference", 0);
                    sharedpreferences.edit().putInt("appId", activity.downloadInfo.id).commit();
                    sharedpreferences.edit().putString("name", activity.downloadInfo.name).commit();
                    sharedpreferences.edit().putString("apkName", activity.downloadInfo.apkName).commit();
                    sharedpreferences.edit().putString("iconUrl", activity.downloadInfo.iconUrl).commit();
                    sharedpreferences.edit().putInt("size", activity.downloadInfo.size).commit();
                    sharedpreferences.edit().putInt("grade", activity.downloadInfo.grade).commit();
                    sharedpreferences.edit().putString("apkUrl", activity.downloadInfo.apkUrl).commit();
                    sharedpreferences.edit().putString("version", activity.downloadInfo.version).commit();
                    sharedpreferences.edit().putString("apkPackage", activity.downloadInfo.packageName).commit();
                    String s2 = (new StringBuilder(String.valueOf(AppConfig.IMG_URL))).append(activity.gameInfo.iconPath).toString();
                    // A null return means the icon is not available yet; the placeholder shows
                    // until GameIconCallback sets the image through the view's id.
                    Drawable drawable = activity.imageLoader.load(s2, activity, true, new GameIconCallback(this));
                    if (drawable == null)
                        activity.iconView.setImageResource(R.drawable.j7_holderimage_small);
                    else
                        activity.iconView.setImageDrawable(drawable);
                    activity.titleView.setText(activity.gameInfo.name);
                    activity.versionView.setText(String.format(activity.getString(R.string.j7_game_version), new Object[] {
                        activity.gameInfo.version
                    }));
                    GameIntroduceActivity.access$200(activity, activity.gameInfo.description);
                    // The size label is the j7_game_size string with AppUtils.formatSize of the
                    // raw appSize appended.
                    activity.sizeView.setText((new StringBuilder(String.valueOf(activity.getString(R.string.j7_game_size)))).append(AppUtils.formatSize(activity.gameInfo.appSize)).toString());
                    // Each heat level lights its own star and falls through to the lower ones
                    switch (activity.gameInfo.heat)
                    {
                    // For example heat 3 lights star2, star1 and star0 and leaves star3 and star4
                    // alone; heat 0, a negative value or anything above 5 lights no star.
                    case 5:
                        ((ImageView)activity.starLayout.findViewById(R.id.j7_star4)).setImageResource(R.drawable.j7_star_all3);
                    case 4:
                        ((ImageView)activity.starLayout.findViewById(R.id.j7_star3)).setImageResource(R.drawable.j7_star_all3);
                    case 3:
                        ((ImageView)activity.starLayout.findViewById(R.id.j7_star2)).setImageResource(R.drawable.j7_star_all3);
                    case 2:
                        ((ImageView)activity.starLayout.findViewById(R.id.j7_star1)).setImageResource(R.drawable.j7_star_all3);
                    case 1:
                        ((ImageView)activity.starLayout.findViewById(R.id.j7_star0)).setImageResource(R.drawable.j7_star_all3);
                        break;
                    default:
                        break;
                    }
                    // VISIBLE (0) and GONE (8): the content replaces the loading view only on this
                    // success path.
                    activity.contentLayout.setVisibility(0);
                    activity.loadingView.setVisibility(8);
                    return;
                }
                GameIntroduceActivity.access$900(activity);
            } else
            {
                GameIntroduceActivity.access$900(activity);
            }
        }
        catch (JSONException jsonexception)
        {
            // A missing required key lands here after earlier fields may already be set, so
            // gameInfo can hold a partial record.
            jsonexception.printStackTrace();
            GameIntroduceActivity.access$900(activity);
        }
    }

    GameDetailLoader(GameIntroduceActivity gameintroduceactivity)
    {
        super();
        activity = gameintroduceactivity;
    }

    final GameIntroduceActivity activity;
}
