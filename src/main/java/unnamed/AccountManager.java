package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlazo.MainActivity;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The login record kept on the device, in the private preferences named by the store name: user
 * name, password, last role (server) name, debug flag and drag mode. Resource files the server
 * sends (reply 149) are written to app-private storage under the hash code of their name, where the
 * updater keeps the files it downloads and Tools.openCommonAsset looks first.
 */
public class AccountManager {
    /** Held while downloaded resources are handed to the objects waiting for them. */
    static final Object lock = new Object();
    private final String storeName;
    private final MainCanvas canvas;
    private boolean saved;
    String userName = "";
    String password = "";
    String lastRoleName = "";
    int debugMode;
    byte dragMode;
    int playerId;

    public AccountManager(String storeName, MainCanvas canvas) {
        this.storeName = storeName;
        this.canvas = canvas;
    }

    private SharedPreferences prefs() {
        return MainActivity.getInstance().getSharedPreferences(storeName, Context.MODE_PRIVATE);
    }

    /** Reads the saved record; with none, the fields are empty and isSaved is false. */
    public void load() {
        SharedPreferences p = prefs();
        saved = p.contains("user");
        userName = p.getString("user", "");
        password = p.getString("pass", "");
        lastRoleName = p.getString("role", "");
        debugMode = p.getInt("debug", 0);
        dragMode = (byte) p.getInt("drag", 2);
    }

    /** Takes the credentials for this session without writing them. */
    public void login(String user, String pass, String roleName, int debug, byte drag) {
        userName = user;
        password = pass;
        lastRoleName = roleName;
        debugMode = debug;
        dragMode = drag;
    }

    /** Takes the credentials and writes them, so the next start logs in with them. */
    public void saveAccount(String user, String pass, String roleName, int debug, byte drag) {
        login(user, pass, roleName, debug, drag);
        prefs().edit().putString("user", user == null ? "" : user)
                .putString("pass", pass == null ? "" : pass)
                .putString("role", roleName == null ? "" : roleName)
                .putInt("debug", debug).putInt("drag", drag).commit();
        saved = true;
    }

    /** The hero this session plays, once the game has read it. */
    public void setPlayerId(int id) {
        playerId = id;
    }

    public boolean isSaved() {
        return saved;
    }

    public boolean hasAccount() {
        return userName != null && userName.length() > 0;
    }

    /** True once an account and the role (server) it last used are known. */
    public boolean isReady() {
        return hasAccount() && lastRoleName != null && lastRoleName.length() > 0;
    }

    /** Writes len bytes from off as the downloaded copy of the named resource. */
    public void saveResource(String name, byte[] data, int off, int len) {
        synchronized (lock) {
            try {
                FileOutputStream out = MainActivity.getInstance().openFileOutput(name.hashCode() + "", Context.MODE_PRIVATE);
                try {
                    out.write(data, off, len);
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                Tools.debugLog("save res " + name + " failed: " + e);
            }
        }
    }
}
