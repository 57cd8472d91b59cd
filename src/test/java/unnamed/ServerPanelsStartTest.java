package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.GameFixture.field;

import com.lorlazo.GameStart;
import com.lorlazo.Play;

import gameserver.GameServer;

import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's job 15 from MainActivity (GameStart.toTheMap): the panels the stand-in's packets open.
 * A new role's first entry brings the newbie guide and the ticker's notice; a tap on world.txt's
 * NPCs in a square below right of the village elder ((14, 12), (17, 12), (14, 15), (17, 15)) opens the guild,
 * the auction house, the ranking and the stalls; another player (a bare link, GameFixture's steps) asks for a trade, offers and confirms, and the trade is made.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class, instrumentedPackages = "fileserver")
public class ServerPanelsStartTest {
    GameEngine game;
    private final GameFixture fixture = new GameFixture();
    /** The trade partner's canvas and link (made before the game's canvas, which then is MainCanvas.getInstance()). */
    private final RecordingCanvas other = new RecordingCanvas();

    @After
    public void tearDown() throws Exception {
        if (fixture.link != null) {
            fixture.link.stop();
        }
        GameStart.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        GameStart.waitFor(done);
    }

    /** A field of the user's first role on the stand-in. */
    static Object standInRole(String user, String name) throws Exception {
        Object account = ((java.util.Map<?, ?>) field(GameServer.class, GameStart.server(), "accounts")).get(user);
        Object role = ((java.util.List<?>) field(account.getClass(), account, "roles")).get(0);
        return field(role.getClass(), role, name);
    }

    /** A setting the stand-in keeps for the role (145: type, value). */
    static Object standInSetting(String user, int type) throws Exception {
        return ((java.util.Map<?, ?>) standInRole(user, "settings")).get(type);
    }

    /** A tap on the NPC standing on tile (x, y) (32 pixels a tile from the view's first): the hero walks up to it, onto no other NPC's tile, and talks (12). */
    void talkTo(int x, int y, int state) throws Exception {
        GameStart.tapTile(x, y);
        waitFor(() -> GameEngine.gameState == state);
        GridEntry[] npcs = (GridEntry[]) field(GameEngine.class, game, "gridEntries");
        for (int i = 0; i < (Byte) field(GameEngine.class, game, "gridCount"); i++) {
            assertFalse(npcs[i].name, npcs[i].tileX == GameEngine.player.tileX && npcs[i].tileY == GameEngine.player.tileY);
        }
    }

    /** The right soft button: back, the panel closes. */
    static void back() throws Exception {
        GameStart.tap(745, 446);
        waitFor(() -> GameEngine.gameState == 0);
    }

    @Test
    public void theGuideTheTickerTheNpcPanelsAndATrade() throws Exception {
        // below 20 silver: the first yes to a question asks for no login gift panel (which would cover the trade)
        GameStart.toTheMap("panels", "hero", "start.gold", "19");
        game = (GameEngine) field(MainCanvas.class, GameStart.game, "gameContext");
        // the first entry's newbie guide (40, 1): the gift box its step opens pointed at, the quick slots set and kept (145, 57..72)
        waitFor(() -> Integer.valueOf(8).equals(standInSetting("panels", 57)));
        assertEquals(1, BackPackWidget.quickItemIds.length);
        assertEquals(501, BackPackWidget.quickItemIds[0]);
        assertEquals(16, GameStart.game.pressedKeys[9]);
        // its words, each wrapped to the width of its picture (guideArrowP.png) less 2, take two lines at most
        waitFor(() -> field(GameEngine.class, game, "arrowImage2") != null);
        int wrap = ((Image) field(GameEngine.class, game, "arrowImage2")).getWidth() - 2;
        for (String[] guide : new String[][] {GameEngine.menuLabels, GameEngine.battleLabels, GameEngine.buLabels}) {
            for (String words : guide) {
                assertTrue(words, Tools.drawPlainText(Image.createImage(1, 1).getFrame(), words, 0, 0, wrap, 0, Tools.rowHeight) <= 2);
            }
        }
        // the notice (44) runs in the ticker from the right edge
        assertEquals("\u6b22\u8fce\u6765\u5230\u672c\u5730\u670d", field(GameEngine.class, game, "ticker"));
        assertTrue((Integer) field(TickerPanel.class, field(GameEngine.class, game, "tickerPanel"), "offset") < MainCanvas.screenWidth);

        ((Properties) field(GameServer.class, GameStart.server(), "world")).setProperty("battle.steps", "1000");
        talkTo(14, 12, 16); // 帮派使者: its guild (54, 2)
        assertEquals("\u9752\u9f99\u5e2e", field(GuildPanel.class, field(GameEngine.class, game, "guildPanel"), "name"));
        back();
        talkTo(17, 12, 35); // 拍卖师: the lots (117, 1)
        RowPanel auction = (RowPanel) field(GameEngine.class, game, "auctionScreen");
        assertEquals(2, auction.cells.length);
        assertEquals("\u5f20\u4e09", auction.cells[0][2]);
        back();
        talkTo(14, 15, 26); // 榜单官: the roles by level (119)
        assertEquals("1. hero", ((RowPanel) field(GameEngine.class, game, "dialogScreen")).cells[0][0]);
        back();
        talkTo(17, 15, 21); // 摊主: the stalls (108); the first, confirmed, is bought (34 with its id): 回气丹 into the bag, its seller's look
        RowPanel stalls = (RowPanel) field(GameEngine.class, game, "dialogScreen");
        assertEquals("\u738b\u4e94", stalls.cells[0][2]);
        GameStart.key("DPAD_CENTER");
        waitFor(() -> stalls.dialogOpen);
        GameStart.tap(193, 387);
        waitFor(() -> GameEngine.player.getBagItem(1).count == 6);
        back();
        waitFor(() -> "\u738b\u4e94".equals(((CharSlot) PlayerManager.getInstance(game).getPlayer(1000000)).name));

        // another player asks for a trade (53, 1); the prompt's 确定 answers (53, 2): the trade window opens
        fixture.server = GameStart.server();
        fixture.signUpAndEnter(other, "trader", "Trader");
        fixture.link = (NetClient) field(MainCanvas.class, other, "connection");
        byte[] b = fixture.buffer;
        b[0] = 1;
        Tools.writeInt(b, 1, GameEngine.player.playerId);
        fixture.link.dispatch(53, b, 5);
        waitFor(() -> field(GameEngine.class, game, "battle") != null);
        GameStart.tap(193, 387);
        waitFor(() -> GameEngine.gameState == 34);
        assertEquals(4, other.awaitType(53).readByte());
        TradeWindow trade = (TradeWindow) field(GameEngine.class, game, "tradeWindow");
        assertEquals("\u4ea4\u6613 Trader", trade.title);
        // it offers one of its bag cell 0 (53, 5, 0) and 5 silver (53, 5, 1), and confirms (6)
        b[0] = 5;
        b[1] = 0;
        b[2] = 1;
        b[3] = b[4] = b[5] = 0;
        Tools.writeShort(b, 6, 1);
        fixture.link.dispatch(53, b, 8);
        b[1] = 1;
        Tools.writeInt(b, 2, 5);
        fixture.link.dispatch(53, b, 6);
        b[0] = 6;
        fixture.link.dispatch(53, b, 1);
        waitFor(() -> trade.cells[5][2].length() > 0);
        assertEquals("x1", trade.cells[0][1]);
        assertEquals("5", trade.cells[5][1]);
        // the hero's silver row: the amount form, 5 of the 7 left offered (53, 5, 1)
        GameStart.tap(trade.list.x + 2, trade.list.y + 6 * trade.list.height + 2);
        waitFor(() -> GameStart.content() != GameStart.game.getCanvas());
        GameStart.text("5");
        GameStart.tap(200, 93);
        PacketReader offer = other.awaitType(53);
        assertEquals(5, offer.readByte());
        assertEquals(1, offer.readByte());
        assertEquals(5, offer.readInt());
        // its last row: confirm (6), then trade (7); the partner's 7 makes the trade (53, 7, 1)
        GameStart.tap(trade.list.x + 2, trade.list.y + 7 * trade.list.height + 2);
        assertEquals(6, other.awaitType(53).readByte());
        GameStart.tap(trade.list.x + 2, trade.list.y + 7 * trade.list.height + 2);
        b[0] = 7;
        fixture.link.dispatch(53, b, 1);
        waitFor(() -> GameEngine.gameState == 0 && GameEngine.player.getBagItem(0).count == 6);
        assertEquals(7, standInRole("panels", "gold"));
    }
}
