package unnamed;

import static org.junit.Assert.assertEquals;

import com.lorlazo.MainActivity;
import gameserver.GameServer;
import java.io.FileInputStream;
import java.net.BindException;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import util.MainMidlet;

/**
 * The login side of MainCanvas against the stand-in server (stubs/gameserver): the account link's
 * server list and server choice, then the game link's login, up to role selection or, for a new
 * registration, role creation.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    private GameServer server;
    private MainCanvas canvas;

    @Before
    public void setUp() throws Exception {
        // the server list carries the game port as a signed short, so it must stay below 32768
        for (int port = 20000 + new Random().nextInt(10000); server == null; port++) {
            try {
                server = new GameServer(0, port, new FileInputStream("stubs/gameserver/world.txt"), "127.0.0.1");
            } catch (BindException taken) {
                // try the next one
            }
        }
        server.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        BaseMidlet.setActivity(activity);
        BaseMidlet.setScreenHost(activity);
        MainCanvas.labelStrings = new String[] {"127.0.0.1:" + server.getAccountPort(), ""};
        MainCanvas.currentPage = 0;
        canvas = new MainCanvas(new MainMidlet());
        canvas.initCanvas();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private void awaitState(int state) throws InterruptedException {
        for (int i = 0; i < 100 && canvas.currentState != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, canvas.currentState);
    }

    @Test
    public void startButtonAndServerChoiceReachRoleSelection() throws Exception {
        canvas.userName = "tester";
        canvas.userPassword = "secret";
        canvas.selectedName = "";
        canvas.onStartButton();
        // reply 2 lists the server: state 7 shows it
        awaitState(7);
        // confirm the first server: cmd 173, reply 4, then login on the listed host and port
        canvas.eventCode = 65536;
        canvas.tick();
        awaitState(10);
    }

    @Test
    public void newRegistrationGoesStraightToRoleCreation() throws Exception {
        canvas.userName = "newbie";
        canvas.userPassword = "pw1234";
        canvas.goRegister();
        // reply 157 lists the server and picks it; the first login of the account has no role
        awaitState(6);
    }
}
