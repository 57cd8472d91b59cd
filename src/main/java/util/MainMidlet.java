/*
 * Connects a canvas game to Android for resource updates, APK download and install, music, saved
 * login settings, and game-center login and payment. Most public static helpers put a request into
 * a Message with a Bundle and post it to MainActivity's handler, and the what codes they use match
 * the cases in handleMessage, so UI, dialogs and sound all go through one switch. A resource check
 * starts in checkResources, which runs UpdateThread; checkUpdate compares the server's 32-byte
 * md5.txt with the local copy. On a mismatch, loadDiffFromServer and syncFileLists compare the
 * server and local key=md5 lists (bac.txt) and fill diffList with delete, add and update entries.
 * Each downloaded file is stored under the hash of its path, bac.txt is rewritten after each
 * entry, md5.txt is rewritten last, and message 11 then lets the game load its images. initFiles
 * and copyAssets share the "isWriten" first-run flag, so whichever of them runs first on a fresh
 * install does the first-run setup.
 */
package util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.SystemClock;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.lorlazo.MainActivity;
import com.lorlazo.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

import mobi.quadelia.sdk.J7GameCenter;
import mobi.quadelia.sdk.J7Order;
import mobi.quadelia.sdk.OnLoginProcessListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

import unnamed.BaseMidlet;
import unnamed.DownloadThread;
import unnamed.UpdateThread;
import unnamed.Tools;
import unnamed.Navigator;
import unnamed.CancelDialogListener;
import unnamed.ExitDialogClickListener;
import unnamed.PayProcessListener;
import unnamed.LoginListener;
import unnamed.UserAccountLoginListener;
import unnamed.UpdateDialogListener;
import unnamed.ExitConfirmListener;
import unnamed.GameCenterLoginListener;
import unnamed.AccountLoginListener;
import unnamed.MainCanvas;
import unnamed.GameEngine;

public class MainMidlet extends BaseMidlet {
    public static byte buffer[] = new byte[1024];
    /**
     * Set by startDownload to modao.apk on external storage; cases 4 and 18 of handleMessage hand
     * this path to the package installer.
     */
    public static String apkPath = "";
    /**
     * Operation tags stored under keyOpr in each diffList entry; syncFileLists and applyDiffEntry
     * choose their branch by comparing against these strings with equals.
     */
    public static String opUpdate = "update";
    public static String opAdd = "add";
    public static String opDelete = "delete";
    public static String opSame = "same";
    public static String keyOpr = "opr";
    /**
     * Static, so static helpers such as stopGc can reach it; it stays null until setActivity is
     * called, and stopGc checks for that.
     */
    static Activity activity;
    /**
     * Last background-music index asked for through playBgSound, or -1 if none; onResume replays
     * it when the game comes back to the front.
     */
    public static int soundIndex = -1;
    /**
     * Built by startDownload with the custom notification layout; case 2 of handleMessage edits
     * its RemoteViews, so no progress message may arrive before startDownload has run.
     */
    Notification notification;
    /**
     * Always 1: showDownloadNotification posts under this id, and cases 4 and 5 cancel the same
     * id, so each update replaces the one notification.
     */
    int notificationId;
    /**
     * Byte length of the APK, filled by fetchFileLength from Content-Length, or -1 when the HEAD
     * request does not return 200.
     */
    public int fileSize;
    Thread downloadThread;
    public static String apkUrl = "";
    /** The update server (md5.txt, bac.txt, back<file>, the APK): the "update_url" key of /modao.txt. */
    public static String updateUrl;
    /**
     * 32 bytes from the server's md5.txt, fetched by isMd5Match; syncFileLists writes it to local
     * md5.txt only after every diff entry has been handled, so an update that stops early leaves
     * the old checksum and the next check finds the mismatch again.
     */
    byte serverMd5[];
    byte serverBac[];
    /**
     * These three URLs are built once from the static updateUrl when the instance is constructed,
     * so updateUrl must already hold the server address then; changing it later does not affect
     * them.
     */
    String md5Url = updateUrl + "md5.txt";
    /**
     * Each entry is a HashMap with "name" (resource path) and keyOpr (one of the op tags);
     * syncFileLists adds delete and add entries, and indexOfEntry adds update entries as a side
     * effect.
     */
    Vector diffList = new Vector();
    String bacUrl = updateUrl + "bac.txt";
    String verUrl = updateUrl + "ver.txt";
    /**
     * Four login callbacks, one per entry point: accountListener for loginWithAccount and
     * switchAccount2, gameCenterListener for loginWithGameCenter, relogListener for
     * loginWithRelog, isLoggedListener for checkLogin.
     */
    private OnLoginProcessListener accountListener = new
            AccountLoginListener(this);
    private OnLoginProcessListener gameCenterListener = new
            GameCenterLoginListener(this);
    private OnLoginProcessListener relogListener = new UserAccountLoginListener
            (this);
    private OnLoginProcessListener isLoggedListener = new LoginListener(this);
    /**
     * playBgMusic and playSfx each release the current player and create a new one for every
     * request, so only one background track and one effect sound at a time.
     */
    MediaPlayer bgMusicPlayer = new MediaPlayer();
    MediaPlayer sfxPlayer = new MediaPlayer();
    /**
     * playBgMusic indexes this table, so valid background indices are 0 to 5; a larger index
     * throws ArrayIndexOutOfBoundsException.
     */
    int[] bgMusicIds = new int[]{
            R.raw.m_login,
            R.raw.m_game_battle,
            R.raw.m_game_town,
            R.raw.m_game_outdoor,
            R.raw.m_game_menpai,
            R.raw.m_game_fuben};
    /**
     * playSfx indexes this table, so valid effect indices are 0 to 2.
     */
    int[] sfxIds = new int[]{
            R.raw.m_battle_weapon,
            R.raw.m_battle_pet,
            R.raw.m_battle_skill,
    };


    /**
     * Created in onCreateGame; most cases in handleMessage dereference it, and release sets it
     * back to null.
     */
    private MainCanvas game;
    /**
     * Set by onPause and cleared by onResume; playBgSound still records the index while it is set
     * but posts no play message.
     */
    static boolean inBackground;

    public MainMidlet() {

        notificationId = 1;
    }

    public static int getReserved() {
        return 0;
    }

    /**
     * Posts what 28, which handleMessage handles with releaseBgMusic; onPause calls it so music
     * stops when the app goes to the background.
     */
    public static void sendStopMusic() {
        Message msg = MainActivity.getInstance().getHandler().obtainMessage(28);
        MainActivity.getInstance().getHandler().sendMessage(msg);
    }


    public static Activity getActivity() {
        return activity;
    }

    public static void onReservedO() {
    }

    public static MainCanvas getGame(MainMidlet m) {
        return m.game;
    }

    public static void onReservedY() {
    }

    public static void onReservedU() {
    }

    public static void onReservedPair(int i, int j) {
    }

    public static void onReservedFlag(int i, int j, boolean flag) {
    }

    /**
     * Packs the link id, a fixed goods id "172" and the count into a Bundle under what 9 for
     * MainActivity's handler.
     */
    public static void sendBuyLink(MainCanvas game, String link, int count) {
        Message msg = MainActivity.getInstance().getHandler().obtainMessage(9);
        Bundle data = new Bundle();
        data.putString("linkId", link);
        data.putString("goodID", "172");
        data.putInt("count", count);
        msg.setData(data);
        MainActivity.getInstance().getHandler().sendMessage(msg);

    }

    public static void setActivity(Activity activity) {
        MainMidlet.activity = activity;
    }

    /**
     * Rebuilds a Properties table of key=value from the list and overwrites private bac.txt (mode
     * 0 is MODE_PRIVATE, which replaces the file); if two entries share a key, the later one wins,
     * and Properties keeps no order.
     */
    private void saveBacFile(Vector v) throws IOException {
        Properties p = new Properties();
        ListIterator iter = v.listIterator();
        while (iter.hasNext()) {
            HashMap map = (HashMap) iter.next();
            String key = (String) map.get("key");
            String value = (String) map.get("value");
            p.put(key, value);

        }
        FileOutputStream fis = MainActivity.instance.openFileOutput(
                "bac.txt", 0);
        p.store(fis, "keys and md5");
        fis.close();
    }

    /**
     * Works in three passes and then applies the result. Example: local {a=1, b=2}, server {b=3,
     * c=4}. The first pass marks a for delete and, through indexOfEntry, b for update. The second
     * pass marks c for add. The third pass drops entries for the other layout, and the loop then
     * fetches and records each remaining entry.
     */
    private void syncFileLists(Vector serverList, Vector localList) throws IOException {
        int size = localList.size();
        for (ListIterator iter1 = localList.listIterator(); iter1.hasNext(); ) {
            HashMap myMap = (HashMap) iter1.next();
            // indexOfEntry matches by key and, when the key exists on both sides with different
            // md5 values, adds an update entry to diffList itself; only keys missing from the
            // server list become deletes here.
            boolean b = (indexOfEntry(myMap, serverList) == -1);
            if (b) {
                String key = (String) myMap.get("key");
                String md5 = (String) myMap.get("value");
                HashMap map = new HashMap();
                map.put("name", key);
                map.put(keyOpr, opDelete);
                System.out.println("will delete " + key);
                diffList.add(map);
            }
        }
        for (ListIterator iter = serverList.listIterator(); iter.hasNext(); ) {
            HashMap myMap = (HashMap) iter.next();
            // indexOfEntryValue matches on key alone, so a key that exists locally with a
            // different md5 is not added again; the update entry from the first pass covers it.
            boolean b = (indexOfEntryValue(myMap, localList) == -1);
            if (b) {

                String key = (String) myMap.get("key");
                String md5 = (String) myMap.get("value");
                HashMap map = new HashMap();
                map.put("name", key);
                map.put(keyOpr, opAdd);
                System.out.println("will add " + key);
                diffList.add(map);

            }

        }
        Tools.debugLog("diff size  = " + diffList.size());
        // Removal goes through the ListIterator, so the vector can be filtered while being walked
        // without a ConcurrentModificationException.
        for (ListIterator iter = diffList.listIterator(); iter.hasNext(); ) {
            HashMap map = (HashMap) iter.next();
            String name = (String) map.get("name");
            String op = (String) map.get(keyOpr);
            Tools.debugLog("diff : name = " + name + ", opr = " + op);

            // skip resources that belong to the other layout
            if (!op.equals(opDelete)) {
                // Example: with layoutMode 0 an added or updated path containing "320/" is
                // dropped, and with layoutMode 1 one containing "480/" is dropped; delete entries
                // are kept whatever the layout.
                if (name.contains("320/") && MainCanvas.layoutMode == 0) {
                    iter.remove();
                }
                if (name.contains("480/") && MainCanvas.layoutMode == 1) {
                    iter.remove();
                }
            }

        }

        int size2 = diffList.size();
        Tools.debugLog("diff size2  = " + size2);
        if (size2 != 0) {
            for (int i = 0; i < size2; i++) {
                // The counter i starts at 0, so the first file is reported as index 0 out of
                // size2.
                showProgressTip("共有" + size2 + "个文件需要更新,当前第" + i + "个", "");
                HashMap map = (HashMap) diffList.elementAt(i);
                String name = (String) map.get("name");
                String op = (String) map.get(keyOpr);
                if (op.equals(opDelete)) {
                    showProgressTip("共有" + size2 + "个文件需要更新,当前第" + i + "个", "正在删除文件:"
                            + name);
                    applyDiffEntry(serverList, localList, name, op);
                } else if (op.equals(opAdd)) {
                    showProgressTip("共有" + size2 + "个文件需要更新,当前第" + i + "个", "正在添加文件:"
                            + name);
                    // Server copies live under updateUrl + "back" + the resource path; the whole
                    // body is read into memory before anything is written.
                    byte[] contents = downloadBytes(
                            updateUrl + "back" + name);
                    // The stored name is the decimal String.hashCode of the path, the same value
                    // propertiesToVector keeps as "hashcode" and copyAssets uses, so resources
                    // copied from assets and those downloaded here share one naming scheme.
                    String mixName = name.hashCode() + "";
                    FileOutputStream fout = MainActivity.instance
                            .openFileOutput(mixName, 0);
                    fout.write(contents);
                    fout.close();
                    // bac.txt is updated only after the file is written, so the local list records
                    // a resource only once its bytes are on disk.
                    applyDiffEntry(serverList, localList, name, op);
                } else if (op.equals(opUpdate)) {
                    showProgressTip("共有" + size2 + "个文件需要更新,当前第" + i + "个", "正在更新文件:"
                            + name);
                    byte[] contents = downloadBytes(
                            updateUrl + "back" + name);
                    String mixName = name.hashCode() + "";
                    FileOutputStream fout = MainActivity.instance
                            .openFileOutput(mixName, 0);
                    fout.write(contents);
                    fout.close();
                    applyDiffEntry(serverList, localList, name, op);
                }
            }
            showProgressTip("更新完成!!!", "");
            // Writing the server checksum last marks the whole set as current; the next isMd5Match
            // then compares equal.
            FileOutputStream md5OutStream = MainActivity.instance
                    .openFileOutput("md5.txt", 0);
            md5OutStream.write(serverMd5);
            md5OutStream.close();

            serverBac = null;
            // Case 11 of handleMessage loads the game images and sets state 1, ending the resource
            // check.
            Message msg = MainActivity.getInstance().getHandler()
                    .obtainMessage(11);
            MainActivity.getInstance().getHandler().sendMessage(msg);
        } else {
            // Reached when nothing differs or when every difference was filtered out by layout;
            // the server checksum is still saved so the next start skips the diff.
            showProgressTip("检验完成,保存中...", "");
            FileOutputStream md5OutStream = MainActivity.instance
                    .openFileOutput("md5.txt", 0);
            md5OutStream.write(serverMd5);
            md5OutStream.close();
            Tools.debugLog(" check succ2 !!");
            Message msg = MainActivity.getInstance().getHandler()
                    .obtainMessage(11);
            MainActivity.getInstance().getHandler().sendMessage(msg);
        }
    }

    /**
     * Applies one diff entry to the in-memory local list and saves bac.txt right away, so the file
     * on disk tracks progress entry by entry. Delete removes every local entry with that key. Add
     * appends the server entry with that key. Update does both. Deleting changes only the list and
     * bac.txt, not any stored resource file.
     */
    private void applyDiffEntry(Vector serverList, Vector localList,
                                String diffName, String op) throws IOException {
        HashMap diffParas = null;
        if (op.equals(opDelete)) {
            Tools.debugLog("dealDiff will del " + diffName);
            // Removal uses the iterator's remove so the list can be changed while walking it.
            for (ListIterator iter2 = localList.listIterator(); iter2.hasNext(); ) {

                HashMap map2 = (HashMap) iter2.next();
                String key = (String) map2.get("key");
                if (key.equals(diffName)) {
                    iter2.remove();
                }

            }
            saveBacFile(localList);
        } else if (op.equals(opAdd)) {
            for (ListIterator iter3 = serverList.listIterator(); iter3
                    .hasNext(); ) {
                // If the server list held the key more than once, the last match is the one added.
                HashMap map3 = (HashMap) iter3.next();
                String key = (String) map3.get("key");
                if (key.equals(diffName)) {
                    diffParas = map3;
                }

            }
            localList.add(diffParas);
            saveBacFile(localList);

        } else if (op.equals(opUpdate)) {
            for (ListIterator iter2 = localList.listIterator(); iter2.hasNext(); ) {

                HashMap map2 = (HashMap) iter2.next();
                String key = (String) map2.get("key");
                if (key.equals(diffName)) {
                    iter2.remove();
                }

            }

            for (ListIterator iter3 = serverList.listIterator(); iter3
                    .hasNext(); ) {
                HashMap map3 = (HashMap) iter3.next();
                String key = (String) map3.get("key");
                if (key.equals(diffName)) {
                    diffParas = map3;
                }

            }
            localList.add(diffParas);
            saveBacFile(localList);
        }
    }

    /**
     * Static entry that lets callers holding only the instance store the order serial through the
     * private saveSerial.
     */
    public static void setSerialOf(MainMidlet mid, String m_serial) {
        mid.saveSerial(m_serial);

    }

    private void loginWithRelog() {
        // Each login entry point calls onReservedA(-3) before opening the game-center login, then
        // passes its own listener.
        onReservedA(-3);
        J7GameCenter.getInstance().login(getContext(), true, relogListener);

    }

    private void loginWithGameCenter() {
        onReservedA(-3);
        J7GameCenter.getInstance().login(getContext(), true,
                gameCenterListener);
    }

    /**
     * Returns "" when no serial has been saved; dealMissionOrder treats the empty string as no
     * pending order.
     */
    private String getSerial() {
        return getContext().getSharedPreferences("joy7_modao", Context
                .MODE_PRIVATE).getString("serial", "");
    }

    /**
     * Fetches the server bac.txt, parses it as Properties, loads the local bac.txt and hands both
     * lists to syncFileLists; network or file errors surface as IOException to checkUpdate's
     * caller.
     */
    private void loadDiffFromServer() throws IOException {
        serverBac = downloadBytes(bacUrl);

        ByteArrayInputStream binput = new ByteArrayInputStream(serverBac);
        Properties p = new Properties();
        p.load(binput);
        Vector serverList = propertiesToVector(p);
        Vector localList = loadBacFromFile();
        syncFileLists(serverList, localList);
    }

    private void releaseBgMusic() {
        if (bgMusicPlayer != null) {
            // Stops the player only when debugFlag is set and it is playing, then releases it in
            // every case where the field is not null.
            if (MainCanvas.debugFlag && bgMusicPlayer.isPlaying()) {
                bgMusicPlayer.stop();
            }
            bgMusicPlayer.release();
        }
    }


    /**
     * Posts what 20 with the amount; case 20 of handleMessage calls startPay on the handler's
     * thread.
     */
    public static void sendPayNum(int num) {
        Message msg = MainActivity.getInstance().getHandler().obtainMessage(20);
        Bundle data = new Bundle();
        data.putInt("num", num);
        msg.setData(data);
        MainActivity.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * Stores the login fields from a what-30 message in the "MD" preferences; getUser, getPass,
     * getServerName, getSoundOn and getAccountType read the same keys back.
     */
    private void saveUser(Message msg) {
        Tools.debugLog("main saveuser in msg");
        Bundle data = msg.getData();
        SharedPreferences.Editor editor = MainActivity.instance.getSharedPreferences("MD", Context
                .MODE_PRIVATE).edit();
        editor.putString("user", data.getString("user"));
        editor.putString("pass", data.getString("pass"));
        editor.putString("sv_name", data.getString("sv_name"));
        editor.putInt("soundOn", data.getInt("soundOn"));
        editor.putInt("m_accountType", data.getInt("m_accountType"));
        // commit writes synchronously, so the values are on disk before this returns.
        editor.commit();

    }

    /**
     * Like sendBuyLink, but under what 7 and without a count.
     */
    public static void sendBuyLinkId(String linkId) {
        Message msg = MainActivity.getInstance().getHandler().obtainMessage(7);
        Bundle data = new Bundle();
        data.putString("linkId", linkId);
        data.putString("goodID", "172");
        msg.setData(data);
        MainActivity.getInstance().getHandler().sendMessage(msg);
    }


    public static void playBgSound(int musicIndex) {
        // The index is recorded before the checks so onResume can replay it even when the request
        // arrives while in the background.
        soundIndex = musicIndex;
        // Music is posted only when debugFlag is set and the app is in the foreground; case 29
        // then calls playBgMusic.
        if(MainCanvas.debugFlag && !inBackground) {
            Message msg = MainActivity.getInstance().getHandler().obtainMessage(29);
            Bundle data = new Bundle();
            data.putInt("soundIndex", musicIndex);
            msg.setData(data);
            MainActivity.getInstance().getHandler().sendMessage(msg);
        }

    }


    /**
     * Posts what 3; case 3 shows the text as a toast, so any thread may call this.
     */
    public static void showToast(String info) {
        Message msg = MainActivity.getInstance().getHandler().obtainMessage(3);
        Bundle data = new Bundle();
        data.putString("toast_key", info);
        msg.setData(data);
        MainActivity.getInstance().getHandler().sendMessage(msg);
    }

    /**
     * Posts what 27 only when debugFlag is set; case 27 calls playSfx with the index.
     */
    public static void playSoundEffect(int soundIndex) {
        if(MainCanvas.debugFlag) {
            Message msg = MainActivity.getInstance().getHandler().obtainMessage(27);
            Bundle data = new Bundle();
            data.putInt("soundIndex", soundIndex);
            msg.setData(data);
            MainActivity.getInstance().getHandler().sendMessage(msg);
        }

    }

    public static void onReservedD(String s) {
    }

    /**
     * Stores the pending order serial; an empty string clears it, as case 21 and dealMissionOrder
     * do after sending it.
     */
    private void saveSerial(String m_serial) {
        SharedPreferences.Editor editor = getContext().getSharedPreferences("joy7_modao",
                Context.MODE_PRIVATE).edit();
        editor.putString("serial", m_serial);
        editor.commit();

    }

    public static void onReservedF(int i) {
    }

    /**
     * Tests for a private file by opening it for reading: FileNotFoundException means absent and
     * gives false, while any other IOException from close propagates.
     */
    private boolean fileExists(String name) throws IOException {
        boolean result = false;
        try {
            FileInputStream fin = MainActivity.instance.openFileInput(name);
            fin.close();
            result = true;
        } catch (FileNotFoundException fil) {
        }
        return result;
    }

    public static void onReservedG(int i) {
    }

    /**
     * Reads the whole response one byte at a time into memory and returns it.
     * HttpURLConnection.getInputStream throws IOException for HTTP error statuses, so a failed
     * fetch ends in an exception rather than an empty array. The connection is closed in the
     * finally block even when reading fails.
     */
    private byte[] downloadBytes(String filePath) throws IOException {
        Tools.debugLog("start down " + filePath);
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        URL url = new URL(filePath);
        HttpURLConnection uc = (HttpURLConnection) url.openConnection();
        try {
            uc.connect();
            DataInputStream dis = new DataInputStream(uc.getInputStream());

            int c;
            while ((c = dis.read()) > -1) {
                bout.write(c);
            }
        } finally {
            uc.disconnect();
        }
        Tools.debugLog("finish down " + filePath);
        byte[] result = bout.toByteArray();

        if (bout != null) {
            bout.close();
        }

        return result;

    }

    public static void onReservedH(int i) {
    }

    public static void onReservedI(int i) {
    }

    public static void onReservedJ(int i) {
    }

    public static void onReservedK(int i) {
    }

    public static void onReservedL(int i) {
    }

    public static void onReservedM(int i) {
    }

    private void startPay(int num) {
        // A fresh random UUID serial is made for every order and handed to PayProcessListener with
        // the amount, so the later confirmation can name the order.
        String serial = UUID.randomUUID().toString();
        J7Order order = new J7Order();
        order.setSerial(serial);
        order.setProductId(128);
        order.setProductName("仙魔奇侠");
        // The price is the amount num as given; no conversion is applied.
        order.setProductPrice(num);
        Tools.debugLog("mid go Pay , num = " + num);
        String desc = "1乐券 = 1通宝";
        order.setDescription(desc);
        int result = J7GameCenter.getInstance().enterPay(getContext(), order,
                new PayProcessListener(this, serial, num));
        // enterPay returns 0 when it accepts the order; any other code is shown in a toast and no
        // payment starts.
        if (result != 0) {
            Toast.makeText(
                    getContext(),
                    "参数有错, 无法提交购买请求...error = " + result,
                    3000).show();
        }
    }

    private void playBgMusic(int soundIndex) {
        // The previous player is released before a new one is created, so only one background
        // track plays.
        if (bgMusicPlayer != null) {
            bgMusicPlayer.release();
        }
        Tools.debugLog("midlet playSoundLoop , soundIndexsBackGround[bgIdx] = "
                + bgMusicIds[soundIndex]);
        bgMusicPlayer = MediaPlayer.create(getContext(), bgMusicIds[soundIndex]);
        // Background tracks loop until releaseBgMusic or the next playBgMusic call releases the
        // player.
        bgMusicPlayer.setLooping(true);
        bgMusicPlayer.start();
    }

    private void playSfx(int soundIndex) {
        // Each effect replaces the previous one; an effect still sounding is cut off when a new
        // one starts.
        if(sfxPlayer != null) {
            sfxPlayer.release();
        }
        sfxPlayer = MediaPlayer.create(getContext(), sfxIds[soundIndex]);
        sfxPlayer.setLooping(false);
        sfxPlayer.start();
    }

    /**
     * Same flow as loginWithAccount, but through the SDK's account switch with accountListener.
     */
    public void switchAccount2() {
        onReservedA(-3);
        J7GameCenter.getInstance().switchAccount(getContext(),
                accountListener);

    }

    public void openForum() {
        String forumUrl = "http://forum.example/forum-app128-1.html";
        // The address goes to the game through sendPlatformCommand rather than opening it here;
        // runPlatformCommand is the method that opens a URL in a browser.
        game.sendPlatformCommand(forumUrl);

    }

    public void openUserAccount() {
        J7GameCenter.getInstance()
                .enterUserAccount(getContext(), 0);

    }

    public void openGameIntroduce() {
        Tools.debugLog("midlet goJoy7GameCenter !! ");
        J7GameCenter.getInstance().enterGameIntroduce(getContext(), 128,
                "仙魔奇侠OL", 0);
    }


    public String getUser() {
        return MainActivity.instance.getSharedPreferences("MD", Context
                .MODE_PRIVATE).getString("user", "");
    }

    public String getPass() {
        return MainActivity.instance.getSharedPreferences("MD", Context
                .MODE_PRIVATE).getString("pass", "");
    }

    public String getServerName() {
        return MainActivity.instance.getSharedPreferences("MD", Context
                .MODE_PRIVATE).getString("sv_name", "");
    }

    public byte getSoundOn() {
        // saveUser stored this as an int widened from the byte given to sendSaveUser, so the cast
        // back returns the original value; it is 0 when nothing was saved.
        return (byte) MainActivity.instance.getSharedPreferences("MD", Context
                .MODE_PRIVATE).getInt("soundOn", 0);
    }

    public byte getAccountType() {
        return (byte) MainActivity.instance.getSharedPreferences("MD", Context
                .MODE_PRIVATE).getInt("m_accountType", 0);
    }


    public void onReservedAa() {
    }

    ;

    public void onReservedAb() {
    }

    public void onReservedN0() {
    }

    public void onReservedM0() {
    }

    public void onReservedL0() {
        // Of the onReserved instance hooks in this class, this one starts the account login.
        loginWithAccount();
    }

    public void onReservedX() {
    }

    public void onReservedW() {
    }

    public void onReservedW2() {
    }

    public void onReservedM() {
    }

    public void onReservedT() {
    }

    ;

    public void onReservedS() {
    }

    ;

    public void onReservedR() {
    }

    ;

    public void onReservedQ() {
    }

    ;


    public boolean isUnsupported() {
        return false;
    }


    public void onReservedAc() {

    }

    public void onReservedAd() {

    }

    public void onReservedZ() {
    }

    ;


    /**
     * Returns the index of the first entry with the same key, or -1. It also has a side effect:
     * when the keys match but the md5 values differ, it adds an update entry for that key to
     * diffList. Example: entry a=1 against list [a=2] returns 0 and queues "update a"; against
     * [a=1] it returns 0 and queues nothing.
     */
    public int indexOfEntry(HashMap entry, Vector list) {
        String key = (String) entry.get("key");
        String value = (String) entry.get("value");
        for (ListIterator iter = list.listIterator(); iter.hasNext(); ) {
            int index = iter.nextIndex();
            HashMap map = (HashMap) iter.next();
            String key2 = (String) map.get("key");
            String value2 = (String) map.get("value");
            if (key.equals(key2)) {
                if (!value.equals(value2)) {
                    HashMap map2 = new HashMap();
                    map2.put("name", key);
                    map2.put(keyOpr, opUpdate);
                    System.out.println("will update " + key);
                    diffList.add(map2);
                }
                return index;

            }
        }

        return -1;

    }

    /**
     * Turns each property into a HashMap of "key", "value" and "hashcode", where hashcode is the
     * decimal text of key.hashCode() and may be negative, for example "-1234". The order follows
     * the Properties key set, not the file. The counter i is not used to build any entry.
     */
    public Vector propertiesToVector(Properties p) {
        Vector vec = new Vector();

        Set keys = p.keySet();
        int i = 0;
        for (Iterator iter = keys.iterator(); iter.hasNext(); i++) {

            String key = (String) iter.next();
            String value = (String) p.get(key);
            HashMap map = new HashMap();
            map.put("key", key);
            map.put("value", value);
            map.put("hashcode", key.hashCode() + "");
            vec.add(map);
        }

        return vec;

    }

    public void onReservedA(int i) {
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Tools.debugLog("go canvas !!!");
                // Case 1 switches the activity's view to the game canvas and requests focus so the
                // canvas receives key input.
                MainActivity.getInstance().setContentView(game.getCanvas());
                game.getCanvas().requestFocus();

                break;
            case 2:
                Bundle downloadData = msg.getData();

                // The bundle key is "tyte" as written; type 0 is download progress, type 2 is a
                // failure text, and type 1 changes nothing before the notification is posted
                // again.
                int type = downloadData.getInt("tyte");

                if (type == 0) {
                    int per = downloadData.getInt("count");
                    int fil = downloadData.getInt("c1");
                    int alData = downloadData.getInt("c2");
                    String sizeInfo = "";
                    if (alData == -1 || fil == 0) {

                        notification.contentView.setTextViewText(R.id.down_tv,
                                "准备下载..");
                    } else {
                        // c1 and c2 are bytes converted to megabytes and cut to four characters;
                        // for example, 1,000,000 bytes gives 0.95367… and shows as "0.95".
                        sizeInfo = "正在下载:"
                                + String.valueOf(fil / 1024.0f / 1024.0f)
                                .substring(0, 4)
                                + "M"
                                + "/"
                                + String.valueOf(alData / 1024.0f / 1024.0f)
                                .substring(0, 4) + "M";

                    }

                    notification.contentView.setTextViewText(R.id.down_tv,
                            sizeInfo);

                    // The bar's maximum is 100, so count is expected as a percentage from 0 to
                    // 100.
                    notification.contentView.setProgressBar(R.id.down_pb, 100,
                            per, false);

                } else if (type == 1) {

                } else if (type == 2) {

                    String failReason = downloadData.getString("text");
                    notification.contentView.setTextViewText(R.id.down_tv,
                            failReason);
                }
                // Every type re-posts the notification under the same id, so the changed
                // RemoteViews replace the shown one.
                showDownloadNotification();

                break;
            case 3:
                String toast = msg.getData().getString("toast_key");
                Toast.makeText(MainActivity.getInstance(), toast, 3000).show();

                break;
            case 4:

                // Case 4 is the finished download: the thread is interrupted, and the handler's
                // thread is held for one second before the APK at apkPath goes to the installer
                // and the progress notification is removed.
                downloadThread.interrupt();
                SystemClock.sleep(1000);
                downloadThread = null;
                Toast.makeText(MainActivity.getInstance(), "准备安装<魔与道>",
                        3000).show();

                File file = new File(apkPath);
                Intent i = new Intent();
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(Intent.ACTION_VIEW);
                // The APK MIME type makes ACTION_VIEW open the package installer, and
                // FLAG_ACTIVITY_NEW_TASK allows the start from this context.
                i.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                MainActivity.getInstance().startActivity(i);

                NotificationManager manager3 = (NotificationManager) MainActivity
                        .getInstance().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                manager3.cancel(notificationId);

                break;

            case 5:
                // Case 5 is a download failure: it stops the thread, removes the notification and
                // tells the user the download is ending.
                Tools.debugLog("error !!!");
                downloadThread.interrupt();
                SystemClock.sleep(1000);
                NotificationManager manager2 = (NotificationManager) MainActivity
                        .getInstance().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                manager2.cancel(notificationId);
                downloadThread = null;
                Toast.makeText(MainActivity.getInstance(),
                        "网络错误, 下载将自动退出!!", 5000).show();

                break;
            case 6:

                // Case 6 shows a one-button dialog with the bundle's "text".
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        MainActivity.getInstance());
                Bundle data = msg.getData();
                builder.setIcon(R.drawable.icon);
                builder.setTitle("提示");
                builder.setMessage(data.getString("text"));
                builder.setPositiveButton("知道了", null);

                builder.create().show();
                break;
            case 11:
                // Case 11 is the success signal from the resource check; state 1 is the value the
                // game gets after its images are loaded.
                game.loadImages();
                game.currentState = 1;

                break;
            case 12:
                // Case 12 carries the two texts from showProgressTip: tip1 becomes the banner and
                // tip2 the last message.
                Bundle b1 = msg.getData();
                String tip1 = b1.getString("tip1");
                String tip2 = b1.getString("tip2");
                game.bannerText = tip1;
                game.lastMessage = tip2;

                break;

            case 13:
                // Case 13 reports a failed update as a toast and as the banner text.
                Toast.makeText(MainActivity.instance, "更新失败,请检查网络!",
                        3000).show();
                game.bannerText = "更新失败,请检查网络!";
                Tools.debugLog(" check failed  !!");

                break;
            case 14:
                // Case 14 asks for exit confirmation; only the positive button has a listener, so
                // cancelling just closes the dialog.
                AlertDialog.Builder builder2 = new AlertDialog.Builder(
                        MainActivity.getInstance());
                builder2.setMessage("是否确认退出?");
                builder2.setPositiveButton("退出", new ExitConfirmListener(this));
                builder2.setNegativeButton("取消", null);

                builder2.create().show();
                break;
            case 15:
                // Case 15 is an up-to-date result: like case 11, but with a toast first.
                Toast.makeText(MainActivity.instance, "当前已是最新版本", 3000).show();
                game.loadImages();
                game.currentState = 1;

                break;

            case 16:
                // Case 16 sets only the banner; startDownload and fetchFileLength use it for
                // status texts.
                Bundle b2 = msg.getData();
                String tip = b2.getString("tip");
                game.bannerText = tip;

                break;
            case 17:
                // Case 17 offers an optional update: the buttons go to UpdateDialogListener and
                // ExitDialogClickListener, and dismissing goes to CancelDialogListener.
                Bundle vData = msg.getData();
                String verName = vData.getString("ver");

                AlertDialog.Builder builder5 = new AlertDialog.Builder(
                        MainActivity.getInstance());
                builder5.setMessage("版本已更新到" + verName + ", 本次更新是非强制更新, "
                        + "您可以更新到最新版本,也可以跳过本次更新.");
                builder5.setPositiveButton("更新",
                        new UpdateDialogListener(this));
                builder5.setNegativeButton("跳过",
                        new ExitDialogClickListener(this));
                builder5.setOnCancelListener(new CancelDialogListener(this));
                builder5.create().show();
                break;


            case 18: {
                // Case 18 starts the installer on apkPath like case 4, but does not touch the
                // download thread or the notification.
                Toast.makeText(MainActivity.getInstance(), "准备安装<魔与道>", 3000)
                        .show();
                File file3 = new File(apkPath);
                Intent i3 = new Intent();
                i3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i3.setAction(Intent.ACTION_VIEW);
                i3.setDataAndType(Uri.fromFile(file3),
                        "application/vnd.android.package-archive");
                MainActivity.getInstance().startActivity(i3);
                break;
            }

            case 19: {

                // Case 19 shows in-game download progress; c1 and c2 are byte counts and speed is
                // bytes per second.
                Bundle data3 = msg.getData();
                int cn1 = data3.getInt("c1");
                int cn2 = data3.getInt("c2");
                int speed = data3.getInt("speed");

                String length1 = String.valueOf(cn1 / 1024.0f / 1024.0f)
                        .substring(0, 4);
                String length2 = String.valueOf(cn2 / 1024.0f / 1024.0f)
                        .substring(0, 4);
                StringBuffer buffer = new StringBuffer();
                buffer.append("正在下载:");
                buffer.append(length1);
                buffer.append("M");
                buffer.append("/");
                buffer.append(length2);
                buffer.append("M");
                buffer.append(", 当前网速:");
                // Speed is shown in KB/s cut to four characters; for example, 51,200 bytes/s gives
                // 50.0 and shows as "50.0".
                buffer.append(String.valueOf(speed / 1024.0f)
                        .substring(0, 4));
                buffer.append("k/s");

                game.bannerText = buffer.toString();
                break;
            }
            case 20: {
                Bundle payData = msg.getData();
                // Case 20 runs startPay for an amount from sendPayNum.
                int num = payData.getInt("num");
                startPay(num);
                break;
            }
            case 21: {

                Bundle bd = msg.getData();
                // Case 21 is a completed payment: the serial and amount go to the server as form
                // packet 71, and the stored serial is cleared so dealMissionOrder does not send it
                // again.
                String serial = bd.getString("serial");
                int num = bd.getInt("num");

                Toast.makeText(getContext(), "购买成功,正在提交订单...", 3000).show();
                GameEngine.sendFormPacket(71, serial, "", num);
                saveSerial("");
                break;
            }

            case 22:
                // Case 22 is posted by checkLogin when the SDK already reports a login, and passes
                // it on as an enter press.
                game.onEnterPressed();
                break;
            case 23:
                game.onStartButton();
                break;
            case 24:
                int state = msg.getData().getInt("state");
                // Case 24 sets the game state from the bundle, narrowed to a byte.
                game.currentState = (byte) state;
                break;
            case 25:
                loginWithGameCenter();
                break;
            case 26:
                loginWithRelog();
                break;

            case 27:
                // A switch shares one scope across its cases, so bd declared here is also the
                // variable case 29 assigns before reading it.
                Bundle bd = msg.getData();
                playSfx(bd.getInt("soundIndex"));

                break;
            case 28:
                releaseBgMusic();
                break;
            case 29:
                bd = msg.getData();
                playBgMusic(bd.getInt("soundIndex"));
                break;

            case 30:
                // Case 30 writes the login preferences posted by sendSaveUser.
                saveUser(msg);
                break;

            default:

                break;


        }

    }

    /**
     * Posts what 12, which case 12 splits into the banner (tip1) and last message (tip2);
     * syncFileLists calls it from its worker thread.
     */
    void showProgressTip(String tip1, String tip2) {
        Message msg = MainActivity.getInstance().getHandler().obtainMessage(12);
        Bundle data = new Bundle();
        data.putString("tip1", tip1);
        data.putString("tip2", tip2);
        msg.setData(data);
        MainActivity.getInstance().getHandler().sendMessage(msg);
    }

    public void sendSaveUser(String username, String pass, String sv_name, byte soundOn, byte m_accountType) {

        // Only posts the values; the preferences are written later, when case 30 runs saveUser.
        Message msg = MainActivity.getInstance().getHandler().obtainMessage(30);
        Bundle data = new Bundle();
        data.putString("user", username);
        data.putString("pass", pass);
        data.putString("sv_name", sv_name);
        // The byte arguments are stored as ints; getSoundOn and getAccountType cast them back.
        data.putInt("soundOn", soundOn);
        data.putInt("m_accountType", m_accountType);
        msg.setData(data);
        MainActivity.getInstance().getHandler().sendMessage(msg);
        Tools.debugLog("main saveuser m_name = "
                + username);
    }

    @Override
    protected void onFocusChanged(boolean paramBoolean) {

    }


    /**
     * Returns the index of the first entry with the same key whether or not the md5 values match,
     * or -1 if no key matches. Unlike indexOfEntry it adds nothing to diffList. Example: a=1
     * against [b=3, a=2] returns 1.
     */
    public int indexOfEntryValue(HashMap entry, Vector list) {
        String key = (String) entry.get("key");
        int returnIndex = -1;
        String value = (String) entry.get("value");
        for (ListIterator iter = list.listIterator(); iter.hasNext(); ) {
            int index = iter.nextIndex();
            HashMap map = (HashMap) iter.next();
            String key2 = (String) map.get("key");
            String value2 = (String) map.get("value");
            if (key.equals(key2)) {
                if (value.equals(value2)) {
                    returnIndex = index;
                } else {
                    returnIndex = index;

                }
                return returnIndex;
            }

        }
        return returnIndex;

    }

    public void allocRes() {

    }

    public void onReservedC(boolean paramBoolean) {
    }

    @Override
    public void onCreateGame() {
        game = new MainCanvas(this);
        game.initCanvas();
    }


    public void dealMissionOrder(int i) {
        // Sends any stored serial as form packet 91 with count 1, then clears it whether or not
        // one was sent; the argument i is not read.
        String serial = getSerial();
        Tools.debugLog("midlet dealMissonOrder, serial = " + serial);
        if (serial.length() != 0) {
            GameEngine.sendFormPacket(91, serial, "", 1);
        }
        saveSerial("");
    }


    @Override
    protected void onPause() {
        // The flag is set before the stop request so a playBgSound arriving during the pause
        // records its index without starting music.
        inBackground = true;
        sendStopMusic();
    }

    @Override
    protected void onResume() {
        inBackground = false;
        // If the navigator has no current screen yet, this is the first start: the game is shown
        // and its thread started once. Later resumes only show it again and replay the last
        // background track.
        if (Navigator.getInstance(this).getCurrent() == null) {
            Navigator.getInstance(this).navigateTo(game);
            game.startThread();

        } else {
            Tools.debugLog("-----startApp  ");

            Navigator.getInstance(this).navigateTo(game);
            if (soundIndex != -1) {
                playBgSound(soundIndex);
            }

        }
    }

    @Override
    public float getFontSize() {
        // layoutMode 0 gives 22, 1 gives 14, and any other value gives 23.
        if (MainCanvas.layoutMode == 0) {
            return 22;
        } else if (MainCanvas.layoutMode == 1) {
            return 14;
        }
        return 23;
    }

    public void release() {
        // game is cleared before exitGame runs.
        game = null;
        onFocusChanged(true);
        exitGame();
    }


    public void showDownloadNotification() {
        // notify with an id already shown replaces that notification in place, so repeated
        // progress updates do not stack.
        NotificationManager manager = (NotificationManager) MainActivity
                .getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }

    public void fetchFileLength() throws IOException {

        // Posts a banner tip first, since this runs off the handler's thread.
        Message msg2 = MainActivity.getInstance().getHandler()
                .obtainMessage(16);
        Bundle data2 = new Bundle();
        data2.putString("tip", "获取文件长度中...");
        msg2.setData(data2);
        MainActivity.getInstance().getHandler().sendMessage(msg2);
        HttpClient client = new DefaultHttpClient();

        HttpHead get = new HttpHead(apkUrl);

        HttpResponse resp = client.execute(get);

        // Only a 200 response to the HEAD request is used; anything else sets fileSize to -1 and
        // returns.
        if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            Header fileHeader[] = resp
                    .getHeaders("Content-Length");
            System.out
                    .println("****************************%%%%%%%%%%%%%%%%%%%*********************************");
            Header header[] = resp.getAllHeaders();
            for (Header h : header) {
                System.out.println(h.getName() + "----->" + h.getValue());
            }
            System.out
                    .println("****************************%%%%%%%%%%%%%%%%%%%*********************************");
            // If the Content-Length header is missing, fileSize keeps whatever value it had
            // before.
            if (fileHeader.length > 0) {
                fileSize = Integer.parseInt(fileHeader[0].getValue());

            }

            // Repeats the HEAD with a byte range covering the whole file and only logs the status;
            // for example, a length of 1,048,576 sends "bytes=0-1048575".
            get.addHeader("Range", "bytes=0" + "-" + (fileSize - 1));
            resp = client.execute(get);
            int isRe = resp.getStatusLine().getStatusCode();
            Tools.debugLog("isRange response code ===>"
                    + resp.getStatusLine().getStatusCode());
            get.abort();

        } else {
            fileSize = -1;
            Tools.debugLog("the File size is -1 , the Download exit ....");
            return;
        }
    }

    public void startDownload() {

        // The APK address depends on the client channel, for example updateUrl + "ad" + channel +
        // "/Modao_Android.apk".
        apkUrl = updateUrl + "ad"
                + MainCanvas.clientChannel + "/Modao_Android.apk";
        apkPath = Environment.getExternalStorageDirectory() + "/modao.apk";
        // The APK is written to external storage, so the download stops with a banner tip if it is
        // not mounted.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            Message msg = MainActivity.getInstance().getHandler()
                    .obtainMessage(16);
            Bundle data = new Bundle();
            data.putString("tip", "sd卡不存在, 请先插入SD卡..");
            msg.setData(data);
            MainActivity.getInstance().getHandler().sendMessage(msg);
        } else {

            Tools.debugLog("main pah = " + apkPath);
            File file = new File(apkPath);
            // An old modao.apk is deleted first so the new download does not add to a previous
            // file.
            if (file.exists() && !file.isDirectory()) {
                file.delete();
            }

            // The notification is built before the thread starts, because the thread's progress
            // messages (case 2) write into its RemoteViews.
            notification = new Notification(R.drawable.icon, "", System.currentTimeMillis());
            notification.contentView = new RemoteViews(getContext().getPackageName(), R.layout.notification);
            downloadThread = new DownloadThread(this);
            downloadThread.start();
        }

    }

    public void checkResources() {
        // Network work runs in UpdateThread so the calling thread is not blocked; the banner shows
        // the checking state in the meantime.
        game.bannerText = "检查资源中...";

        Thread updateThread = new UpdateThread(this);
        updateThread.start();

    }

    public void checkUpdate() throws IOException {
        // A matching checksum goes straight to message 11; otherwise the diff is fetched and
        // applied, and syncFileLists posts 11 itself at the end.
        if (isMd5Match()) {
            Tools.debugLog(" check succ !!");
            Message msg = MainActivity.getInstance().getHandler()
                    .obtainMessage(11);
            MainActivity.getInstance().getHandler().sendMessage(msg);
        } else {
            showProgressTip("资源有更新!获取差异文件列表中...", "");
            Tools.debugLog(" check failed !!");
            loadDiffFromServer();
        }
    }

    public boolean isMd5Match() throws IOException {
        boolean result = false;
        // A body that is not exactly 32 bytes is fetched one more time; if the retry is still not
        // 32 bytes, IOException is thrown.
        serverMd5 = downloadBytes(md5Url);
        Tools.debugLog("server md5 = " + serverMd5.length);

        if (serverMd5.length != 32) {
            serverMd5 = downloadBytes(md5Url);

        }
        if (serverMd5.length != 32) {
            throw new IOException("server md5 is " + serverMd5.length + " bytes");
        }
        // Local md5.txt must exist; initFiles writes a 32-byte placeholder and copyAssets copies
        // the bundled one on first run.
        InputStream local_md5Stream = MainActivity.instance.openFileInput("md5.txt");
        byte[] local_md5 = new byte[32];
        local_md5Stream.read(local_md5);

        // The loop stops at the first differing byte, so the result is true only when all 32 bytes
        // match.
        for (int i = 0; i < 32; i++) {

            if (serverMd5[i] == local_md5[i]) {
                result = true;
            } else {
                result = false;
                break;
            }
        }

        return result;
    }

    public Vector loadBacFromAssets() throws IOException {
        // The bundled list is read through Tools.openCommonAsset; copyAssets uses it to know which
        // assets to copy.
        InputStream bacReader = Tools.openCommonAsset("/bac.txt");
        Properties p = new Properties();
        p.clear();
        p.load(bacReader);
        return propertiesToVector(p);
    }


    

    public Vector loadBacFromFile() throws IOException {
        // openFileInput throws FileNotFoundException if bac.txt was never written, so initFiles or
        // copyAssets must have run first.
        FileInputStream propertyReader = MainActivity.instance.openFileInput(
                "bac.txt");
        Properties p = new Properties();
        p.clear();
        p.load(propertyReader);
        return propertiesToVector(p);
    }

    //init app

    public void initFiles() throws IOException {
        // On the first run, this writes a 32-byte placeholder md5.txt and an empty bac.txt and
        // sets the shared flag before checking; with an empty local list, every server entry
        // becomes an add. Later runs only check. If copyAssets set the flag first, the
        // placeholders are skipped.
        SharedPreferences preference = MainActivity.instance.getSharedPreferences(
                "MD_JOY7", Context.MODE_PRIVATE);
        boolean isWriteFiles = preference.getBoolean("isWriten", false);
        if (!isWriteFiles) { // 首次运行初始化资源
            FileOutputStream md5Writer = MainActivity.instance
                    .openFileOutput("md5.txt", 0);
            byte[] md5 = new byte[32];
            md5Writer.write(md5);
            md5Writer.close();

            FileOutputStream bacWriter = MainActivity.instance
                    .openFileOutput("bac.txt", 0);
            byte[] bac = new byte[0];
            bacWriter.write(bac);
            bacWriter.close();

            preference.edit().putBoolean("isWriten", true).commit();
            checkUpdate();
        } else {
            checkUpdate();
        }
    }

    public void copyAssets() {
        // Shares the "isWriten" flag with initFiles, and sets it only after every copy succeeds,
        // so an exception leaves it false and the copy is tried again on the next start.
        SharedPreferences preference = MainActivity.instance.getSharedPreferences(
                "MD_JOY7", Context.MODE_PRIVATE);
        boolean isWriteFiles = preference.getBoolean("isWriten", false);
        if (!isWriteFiles) { // 首次运行初始化资源

            AssetManager assets = MainActivity.instance.getAssets();
            try {
                Vector list = loadBacFromAssets();

                int size = list.size();
                Tools.debugLog("copy size = " + size);
                for (int i = 0; i < size; i++) {
                    HashMap map = (HashMap) list.elementAt(i);
                    String fileName = (String) map.get("key");
                    String hashCode = (String) map.get("hashcode");
                    Tools.debugLog("table : " + i + ", name = " + fileName
                            + ", hash = " + hashCode);
                    // Resources already stored under their hash name are not copied again, so a
                    // rerun after a partial copy skips what is done.
                    boolean b = fileExists(hashCode + "");
                    if (!b) {
                        // The first character of the key is cut to form the asset path; for
                        // example, a key "/img/a.png" opens asset "img/a.png".
                        InputStream reader = assets.open(fileName
                                .substring(1));
                        FileOutputStream writer = MainActivity.instance
                                .openFileOutput(hashCode, 0);
                        byte[] contents = new byte[1024];
                        int byteCount;
                        // Copies in 1,024-byte chunks and writes only the bytes read each time.
                        while ((byteCount = reader.read(contents)) > 0) {
                            writer.write(contents, 0, byteCount);
                        }
                        reader.close();
                        writer.close();
                    } else {
                        Tools.debugLog("file is in rom, dont need to copy ");
                    }
                }

                // The bundled md5.txt and bac.txt replace the local ones, so the next check
                // compares the server against the shipped set.
                InputStream md5Reader = assets.open("vip/common/md5.txt");
                FileOutputStream md5Writer = MainActivity.instance
                        .openFileOutput("md5.txt", 0);

                byte[] md5 = new byte[1024];
                int byteCount;
                while ((byteCount = md5Reader.read(md5)) > 0) {
                    md5Writer.write(md5, 0, byteCount);
                }
                md5Reader.close();
                md5Writer.close();

                InputStream bacReader = assets.open("vip/common/bac.txt");
                FileOutputStream bacWriter = MainActivity.instance
                        .openFileOutput("bac.txt", 0);

                byte[] bac = new byte[1024];
                int byteCount1;
                while ((byteCount1 = bacReader.read(bac)) > 0) {
                    bacWriter.write(bac, 0, byteCount1);
                }
                bacReader.close();
                bacWriter.close();

                preference.edit().putBoolean("isWriten", true).commit();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    public void refreshGame() {
        // Only stops the game; game must not be null, so this cannot follow release.
        game.stopGame();

    }

    public void loginWithAccount() {
        onReservedA(-3);
        J7GameCenter.getInstance().login(getContext(), true,
                accountListener);
    }

    public void checkLogin() {
        // An existing login is passed on through what 22 as an enter press; otherwise the SDK
        // login opens and isLoggedListener receives the result.
        if (J7GameCenter.getInstance().isLogined(getContext())) {
            Message msg = MainActivity.getInstance().getHandler().obtainMessage(22);
            MainActivity.getInstance().getHandler().sendMessage(msg);
        } else {
            onReservedA(-3);
            J7GameCenter.getInstance().login(getContext(), true,
                    isLoggedListener);
        }
    }

    /** Ends the application (the game center reports status 3: exit confirmed, or no way on). */
    public static void stopGc() {
        // Does nothing until setActivity has stored an activity.
        if (activity != null) {
            activity.finish();
        }
    }

    /** Runs before every game-center login result is looked at, like onReservedA(1). */
    public static void setTitle() {
    }

    /** The server accepted a charge order: the game center's payment opens for its amount. */
    public static void requestPayment(int orderId, short amount, boolean success) {
        // A failed order is only logged; a successful one posts what 20 so startPay runs on the
        // handler's thread, with the short amount widened to int.
        Tools.debugLog("midlet requestPayment, order = " + orderId + ", amount = " + amount + ", ok = " + success);
        if (success) {
            sendPayNum(amount);
        }
    }

    /** Opens the address (a forum page) in the browser. */
    public void runPlatformCommand(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is needed because getContext may not be an Activity, and Android
        // requires it to start an activity from another kind of context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }
}
