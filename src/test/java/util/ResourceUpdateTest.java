/*
 * Runs UpdateThread.run synchronously against a local FileServer over a temporary folder, and
 * MainMidlet.startDownload against a small HttpServer that sends the APK in two delayed halves.
 * The activity's messages go to a Recorder, so each test checks the codes posted, ignoring
 * progress text, and the files left in app storage or at apkPath. Static fields such as updateUrl
 * and sizeTier are set in setUp because they persist between tests.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.lorlazo.MainActivity;
import com.sun.net.httpserver.HttpServer;

import fileserver.FileServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.BaseMidlet;
import unnamed.MainCanvas;
import unnamed.Tools;
import unnamed.UpdateThread;

/**
 * The resource update (UpdateThread: copy the APK's set on the first run, compare md5.txt with
 * the update server's, fetch what bac.txt says differs) and the APK update (startDownload), against
 * the stand-in file server of stubs/fileserver on this machine. The messages they post to the
 * activity's handler are recorded where the game would take them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {
    private File folder;
    private FileServer server;
    private MainActivity activity;
    /**
     * Does the update work, while the Recorder only receives the activity's messages.
     */
    private MainMidlet midlet;
    /**
     * Copies of every delivered message in order, progress text included.
     */
    private final List<Message> seen = new ArrayList<Message>();

    /** Takes the activity's messages in the game's place; the install (18) goes on to the midlet. */
    private class Recorder extends BaseMidlet {
        @Override
        public void handleMessage(Message msg) {
            // The Looper recycles a message once it is handled, so a copy is kept.
            seen.add(Message.obtain(msg));
            if (msg.what == 18) {
                // Passing the install on lets the midlet start the install activity the APK test
                // checks.
                midlet.handleMessage(msg);
            }
        }

        @Override
        public void onCreateGame() {
        }

        @Override
        protected void onResume() {
        }

        @Override
        protected void onPause() {
        }

        @Override
        protected void onFocusChanged(boolean unconditional) {
        }
    }

    @Before
    public void setUp() throws Exception {
        folder = Files.createTempDirectory("update").toFile();
        // Port 0 lets the system pick a free port, read back through getPort.
        server = new FileServer("127.0.0.1", 0, folder);
        MainMidlet.updateUrl = "http://127.0.0.1:" + server.getPort() + "/";
        // One test raises the static sizeTier to 1, so each test starts again from 0.
        Tools.sizeTier = 0;
        activity = Robolectric.buildActivity(MainActivity.class).get();
        midlet = (MainMidlet) MainActivity.createMidlet(activity);
        // From here the activity's messages reach the Recorder instead of the midlet.
        MainActivity.setMidlet(activity, new Recorder());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void serve(String path, byte[] data) throws Exception {
        File file = new File(folder, path);
        // Paths such as back/res/dat/item.dat need their folders created first.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), data);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(String path) throws Exception {
        return read(activity.getAssets().open(path));
    }

    private static String md5(byte[] data) throws Exception {
        // Signum 1 keeps the digest positive, and %032x restores the leading zeros BigInteger
        // drops, giving 32 lowercase hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    private List<Integer> delivered() {
        // Runs the messages posted to the main looper so seen is complete before reading it.
        shadowOf(Looper.getMainLooper()).idle();
        List<Integer> whats = new ArrayList<Integer>();
        for (Message m : seen) {
            if (m.what != 12) { // progress text
                whats.add(m.what);
            }
        }
        return whats;
    }

    @Test
    public void anUpToDateSetIsCopiedFromTheApkAndTheTitleOpens() throws Exception {
        // Serving the APK's own md5.txt and bac.txt makes the server agree with the copied set.
        serve("md5.txt", asset("vip/common/md5.txt"));
        serve("bac.txt", asset("vip/common/bac.txt"));

        // run is called directly, not via start, so the update finishes before the assertions.
        new UpdateThread(midlet).run();

        assertEquals(Arrays.asList(11), delivered());
        // The copied file lives in app storage under the path's hashCode.
        assertArrayEquals(asset("res/dat/item.dat"),
                read(activity.openFileInput(String.valueOf("/res/dat/item.dat".hashCode()))));
    }

    @Test
    public void aChangedAndAnAddedFileAreFetchedAndStored() throws Exception {
        byte[] items = { 0, 0 };
        byte[] picture = asset("res/pic/lock.png");
        Properties list = new Properties();
        list.load(new ByteArrayInputStream(asset("vip/common/bac.txt")));
        // item.dat gets a new digest and extra.png a new entry, so exactly these two differ from
        // the APK's list.
        list.setProperty("/res/dat/item.dat", md5(items));
        list.setProperty("/res/pic/extra.png", md5(picture));
        ByteArrayOutputStream bac = new ByteArrayOutputStream();
        list.store(bac, null);
        serve("bac.txt", bac.toByteArray());
        // The digest of the new bac.txt no longer matches the APK's md5.txt.
        serve("md5.txt", md5(bac.toByteArray()).getBytes());
        // Changed files are served under back followed by the game path.
        serve("back/res/dat/item.dat", items);
        serve("back/res/pic/extra.png", picture);

        new UpdateThread(midlet).run();

        assertEquals(Arrays.asList(11), delivered());
        assertArrayEquals(items, read(Tools.openCommonAsset("/res/dat/item.dat")));
        assertArrayEquals(picture, read(Tools.openCommonAsset("/res/pic/extra.png")));
        Properties stored = new Properties();
        stored.load(activity.openFileInput("bac.txt"));
        // The stored list must equal the served one entry for entry, and md5.txt the served
        // digest.
        assertEquals(list, stored);
        assertEquals(md5(bac.toByteArray()), new String(read(activity.openFileInput("md5.txt"))));
    }

    @Test
    public void withResourcesOnlyOnTheServerTheFirstRunDownloadsThem() throws Exception {
        Tools.sizeTier = 1;
        byte[] items = asset("res/dat/item.dat");
        // The list names only item.dat, with the digest of the APK's own bytes.
        byte[] bac = ("/res/dat/item.dat=" + md5(items) + "\n").getBytes();
        serve("bac.txt", bac);
        serve("md5.txt", md5(bac).getBytes());
        serve("back/res/dat/item.dat", items);

        new UpdateThread(midlet).run();

        assertEquals(Arrays.asList(11), delivered());
        assertArrayEquals(items, read(activity.openFileInput(String.valueOf("/res/dat/item.dat".hashCode()))));
    }

    @Test
    public void aBadMd5OrNoServerFailsTheUpdate() throws Exception {
        serve("md5.txt", "not an md5".getBytes());
        // No bac.txt is served and md5.txt is no digest; the second run finds no server; each
        // failing run posts one 13.
        new UpdateThread(midlet).run();
        server.stop();
        new UpdateThread(midlet).run();

        assertEquals(Arrays.asList(13, 13), delivered());
    }

    @Test
    public void theApkDownloadReportsProgressThenInstalls() throws Exception {
        final byte[] apk = new byte[4096];
        Arrays.fill(apk, (byte) 7);
        // the APK comes in two halves a second apart, so the download reports its progress between
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/ad1/Modao_Android.apk", exchange -> {
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(apk.length));
                // A HEAD request gets only the length header and no body (-1).
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, apk.length);
                OutputStream out = exchange.getResponseBody();
                out.write(apk, 0, 2048);
                out.flush();
                try {
                    // The pause gives the download time to post progress before it finishes.
                    Thread.sleep(1200);
                } catch (InterruptedException e) {
                    // send the rest at once
                }
                out.write(apk, 2048, 2048);
                out.close();
            }
            exchange.close();
        });
        slow.start();
        MainMidlet.updateUrl = "http://127.0.0.1:" + slow.getAddress().getPort() + "/";
        // Channel 1 makes the download request ad1/Modao_Android.apk, the only path this server
        // answers.
        MainCanvas.clientChannel = 1;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        midlet.startDownload();
        // Waits at most 10 seconds, so a stalled download cannot hang the test.
        midlet.downloadThread.join(10000);
        slow.stop(0);

        assertEquals(Arrays.asList(16, 19, 18), delivered());
        Bundle progress = seen.get(1).getData();
        assertEquals(4096, progress.getInt("c2"));
        // c2 carries the full length and c1 the bytes counted so far, at least the first half.
        assertTrue(progress.getInt("c1") >= 2048 && progress.getInt("c1") <= 4096);
        assertArrayEquals(apk, Files.readAllBytes(new File(MainMidlet.apkPath).toPath()));
        // The install is an ACTION_VIEW intent on the saved file with the APK MIME type.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(new File(MainMidlet.apkPath)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
