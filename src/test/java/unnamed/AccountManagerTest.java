/*
 * Checks two things about AccountManager under the key "pvpjh". A login saved by one instance is
 * read back by a fresh instance's load(). A resource stored with saveResource is what
 * Tools.openCommonAsset then returns for that path. Each test starts from a newly built
 * MainActivity.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lorlazo.MainActivity;

/**
 * The login record kept between starts, and resources the server sends being found by the game's
 * own file lookup.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountManagerTest {

    @Before
    public void setUp() {
        Robolectric.buildActivity(MainActivity.class).get();
    }

    @Test
    public void savedLoginComesBackOnTheNextStart() {
        // A new instance with nothing saved reports neither a saved record nor an account.
        AccountManager first = new AccountManager("pvpjh", null);
        first.load();
        assertFalse(first.isSaved());
        assertFalse(first.hasAccount());
        first.login("alice", "pw", "", 0, (byte) 2);
        assertTrue(first.hasAccount());
        // login alone gives an account but not readiness; readiness is asserted only after
        // saveAccount supplies a role name and both modes.
        assertFalse(first.isReady());
        first.saveAccount("alice", "pw", "East", 1, (byte) 1);

        // A second instance under the same key sees what the first saved, so the record outlives
        // the object that wrote it.
        AccountManager next = new AccountManager("pvpjh", null);
        next.load();
        assertTrue(next.isSaved());
        assertTrue(next.isReady());
        assertEquals("alice", next.userName);
        assertEquals("pw", next.password);
        assertEquals("East", next.lastRoleName);
        assertEquals(1, next.debugMode);
        assertEquals(1, next.dragMode);
    }

    @Test
    public void downloadedResourceIsReadInsteadOfTheAsset() throws Exception {
        AccountManager session = new AccountManager("pvpjh", null);
        byte[] packet = {9, 9, 1, 2, 3, 9};
        // Offset 2 and length 3 select bytes 1, 2, 3 of the packet, so an 8-byte read returns
        // exactly 3 bytes starting with 1.
        session.saveResource("/res/dat/skill.dat", packet, 2, 3);
        InputStream in = Tools.openCommonAsset("/res/dat/skill.dat");
        byte[] read = new byte[8];
        assertEquals(3, in.read(read));
        assertEquals(1, read[0]);
        assertEquals(3, read[2]);
        in.close();
    }
}
