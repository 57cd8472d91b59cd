package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameFixture.field;

import android.graphics.Color;

import com.lorlazo.GameStart;
import com.lorlazo.Play;

import gameserver.GameServer;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's jobs 7-10 (battle, backpack, crafting, pets) from MainActivity (GameStart.toTheMap)
 * against the stand-ins, with taps and keys on the running game: the HUD's menu and pet buttons,
 * the bag's cells and menus, the prompts' 确定 (193, 387), the soft buttons (55, 446) and
 * (745, 446), the pad, the battle buttons.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi", shadows = Play.Surface.class, instrumentedPackages = "fileserver")
public class BattleAndBagStartTest {
    GameEngine game;
    PlayerData hero;

    @After
    public void tearDown() throws Exception {
        GameStart.stop();
    }

    /** A pixel of what the screen shows (Play.screen). */
    static int screenPixel(int x, int y) throws Exception {
        return GameStart.screen().getPixel(x, y);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        GameStart.waitFor(done);
    }

    void toTheMap(String user) throws Exception {
        GameStart.toTheMap(user, "hero");
        game = (GameEngine) field(MainCanvas.class, GameStart.game, "gameContext");
        hero = GameEngine.player;
    }

    /** A prompt's 确定. */
    static void ok() throws Exception {
        GameStart.tap(193, 387);
    }

    /** The right soft button (the back request, 262144). */
    static void back() throws Exception {
        GameStart.tap(745, 446);
    }

    /** The HUD's menu button, then its bag cell (a first tap selects, the second opens): the bag (state 2). */
    void openBag() throws Exception {
        GameStart.tap(645, 445);
        waitFor(() -> GameEngine.gameState == 33);
        GameStart.tap(311, 135);
        GameStart.tap(311, 135);
        waitFor(() -> GameEngine.gameState == 2);
    }

    int bagState() throws Exception {
        return (Integer) field(BackPackWidget.class, field(GameEngine.class, game, "battleTask"), "state");
    }

    /** Taps a cell of the bag's first page, then an entry of the menu it opens there. */
    void bagMenu(int cell, int entry) throws Exception {
        GameStart.tap(440 + 62 * (cell % 6), 138 + 62 * (cell / 6));
        waitFor(() -> bagState() == 1);
        MenuPanel menu = MenuPanel.getInstance();
        int width = (Integer) field(MenuPanel.class, menu, "width");
        int columns = (Integer) field(MenuPanel.class, menu, "columns");
        GameStart.tap(menu.getX() + entry % columns * width + width / 2,
                menu.getY() + entry / columns * MenuPanel.itemHeight + MenuPanel.itemHeight / 2);
        waitFor(() -> bagState() != 1);
    }

    @Test
    public void job8_bagUsesAGiftBoxAndAStoreCardDropsAndWears() throws Exception {
        toTheMap("bagger");
        openBag();
        assertEquals(15, hero.getBagItem(8).template.type);
        assertEquals(102, hero.getBagItem(5).template.value); // the iron sword's picture, from item.dat
        // the gift box (use is entry 1): its potions join cell 0, its gem cell 10
        bagMenu(8, 1);
        waitFor(() -> hero.getBagItem(8) == null);
        assertEquals(7, hero.getBagItem(0).count);
        assertEquals(6, hero.getBagItem(10).count);
        // the store card (use, then the prompt's 确定): 18 rented store cells, then the notice
        bagMenu(9, 1);
        ok();
        waitFor(() -> hero.storeExtCells == 18);
        assertTrue(hero.storeExtTime > 0);
        assertNull(hero.getBagItem(9));
        ok();
        // the iron sword (drop is entry 7, then 确定)
        bagMenu(5, 7);
        ok();
        waitFor(() -> hero.getBagItem(5) == null);
        // the jade ring (wear is entry 1): an ornament goes to equipment slot 3
        bagMenu(6, 1);
        waitFor(() -> hero.getBagItem(6) == null);
        assertEquals(301, hero.getEquip(3).id);
        // the left soft key's menu, its first entry (78): the stand-in tidies the bag, the emptied cells 5 and 6 filled again
        GameStart.key("MENU");
        GameStart.key("DPAD_CENTER");
        waitFor(() -> hero.getBagItem(5) != null && hero.getBagItem(6) != null);
        back();
        waitFor(() -> GameEngine.gameState == 0);
    }

    @Test
    public void job9_craftingPanelsOpenFromTheBagAndEnhance() throws Exception {
        toTheMap("crafter");
        openBag();
        // cell, menu entry, the panel's mode: the sword (5) enhance, green, sublimate; the ring (6)
        // jade, carve; the pet armour (7) socket. Mode 2 is on no bag menu.
        int[][] opens = {{5, 2, 1}, {5, 3, 3}, {5, 4, 4}, {6, 2, 5}, {6, 3, 6}, {7, 3, 7}};
        for (int[] open : opens) {
            bagMenu(open[0], open[1]);
            waitFor(() -> game.currentPage != null);
            assertEquals(open[2], ((Number) field(CraftPanel.class, game.currentPage, "type")).intValue());
            if (open[2] == 1) {
                // the rate for cells 5 and 10 (64), then 强化 (63): the sword comes back +1
                waitFor(() -> ((Number) field(CraftPanel.class, game.currentPage, "successRate")).intValue() == 100);
                GameStart.tap(55, 446);
                waitFor(() -> hero.getBagItem(5).refineLevel == 1);
                assertEquals(1, hero.getBagItem(5).value); // what the panel shows as +1
                assertEquals(4, hero.getBagItem(10).count);
                ok();
            }
            back();
            waitFor(() -> game.currentPage == null);
        }
        // the sword lies in the first rented cell of the last page, whose time has run out: the
        // enhance panel's bag (its confirm) does not take it from there
        bagMenu(5, 2);
        waitFor(() -> game.currentPage != null);
        hero.bagExtCells = 2;
        hero.bagExtTime = 0;
        hero.setBagItem(3 * 18, hero.getBagItem(5));
        hero.setBagItem(5, null);
        GameStart.key("DPAD_CENTER");
        waitFor(() -> field(CraftPanel.class, game.currentPage, "picker") != null);
        GameStart.tap(412 + 3 * 93 + 3, 105);
        GameStart.tap(440, 138);
        Thread.sleep(500);
        assertEquals(1, ((Number) field(CraftPanel.class, game.currentPage, "state")).intValue());
        assertEquals(5, ((byte[]) field(CraftPanel.class, game.currentPage, "slotItems"))[0]);
    }

    /** Walks up and down with the pad until the stand-in's monsters meet the hero: the battle screen (state 5). */
    BattleScreen meetMonster() throws Exception {
        GameStart.meetMonster();
        return (BattleScreen) field(GameEngine.class, game, "battleScreen");
    }

    static boolean menuOpen(BattleScreen battle) throws Exception {
        return battle.battleState == 3 && (Byte) field(BattleScreen.class, battle, "menuState") == 1;
    }

    /** Taps battle button i once the command menu is open (the hero's turn, then its pet's). */
    static void command(BattleScreen battle, int i) throws Exception {
        waitFor(() -> menuOpen(battle));
        Object turn = field(BattleScreen.class, battle, "playerTurn");
        GameStart.tap(644 + i % 2 * 101, 94 + i / 2 * 69);
        waitFor(() -> !menuOpen(battle) || GameEngine.gameState != 5
                || !turn.equals(field(BattleScreen.class, battle, "playerTurn")));
    }

    /** The stand-in's game link sends a round in which no unit acts (22, count 0). */
    static void sendEmptyRound() throws Exception {
        for (Object link : (List<?>) field(GameServer.class, GameStart.server(), "sessions")) {
            if ((Boolean) field(link.getClass(), link, "gameLink")) {
                synchronized (link) {
                    ((OutputStream) field(link.getClass(), link, "output")).write(new byte[] {1, 0, 22, 0, 0});
                }
            }
        }
    }

    @Test
    public void job7_battleSkillItemAttackCatchFleeAndAutoFight() throws Exception {
        toTheMap("fighter");
        // a potion (item, then OK on the bag's first cell and on the hero), attack twice (the
        // wolf is down to half its hit points), then catch it: a second pet
        int potions = hero.getBagItem(0).count;
        BattleScreen battle = meetMonster();
        // the wolf's name once (by the target marker)
        waitFor(() -> menuOpen(battle));
        assertEquals(1, GameStart.timesDrawn(GameStart.frameTexts(), "\u91ce\u72fc"));
        // the skill list opens (the stand-in's hero has no skills); back to the commands
        command(battle, 2);
        assertEquals(5, ((Byte) field(BattleScreen.class, battle, "menuState")).intValue());
        back();
        command(battle, 1);
        GameStart.key("DPAD_CENTER");
        GameStart.key("DPAD_CENTER");
        command(battle, 0);
        // a round with no actions plays nothing again: the hero's last attack is not repeated
        waitFor(() -> menuOpen(battle));
        BattleUnit wolf = ((BattleUnit[]) field(BattleScreen.class, battle, "enemyUnits"))[0];
        int hp = wolf.hp;
        sendEmptyRound();
        GameStart.run(4000);
        waitFor(() -> menuOpen(battle));
        assertEquals(hp, wolf.hp);
        command(battle, 0);
        command(battle, 7);
        waitFor(() -> GameEngine.gameState == 0);
        assertEquals(potions - 1, hero.getBagItem(0).count);
        assertEquals(2, hero.getPetCount());
        // flee at once: no reward
        int exp = hero.getExp();
        command(meetMonster(), 8);
        waitFor(() -> GameEngine.gameState == 0);
        assertEquals(exp, hero.getExp());
        // auto fight: the stand-in plays each round until the wolf falls
        command(meetMonster(), 9);
        waitFor(() -> GameEngine.gameState == 0);
        assertTrue(hero.autoFight);
        assertTrue(hero.getExp() > exp);
        // the auto fight's closing message (or the main task's reminder) first; then, on the pet
        // screen's points page, a tap on the caught wolf's row (the second) opens its menu beside
        // that row, and its 出战 sends that wolf
        for (int i = 0; i < 20 && pendingAction() > 0; i++) {
            GameStart.answerReminder();
            if (pendingAction() == 1) {
                GameStart.key("DPAD_CENTER");
            }
            GameStart.run(500);
        }
        GameStart.tap(38, 161);
        waitFor(() -> GameEngine.gameState == 9 && petState() == 10);
        GameStart.tap(260, 145);
        waitFor(() -> petState() == 1);
        GameStart.tap(299, 207);
        ok();
        waitFor(() -> (hero.getPet(1).flag & 2) == 2);
    }

    int pendingAction() throws Exception {
        return ((Number) field(GameEngine.class, game, "pendingAction")).intValue();
    }

    int petState() throws Exception {
        return (Integer) field(PetShowPanel.class, game.arenaView, "state");
    }

    /** OK on the pet list opens the pet's menu, then an entry (道具 0, 成长 1, 技能 2, 出战 3, ...). */
    void petMenu(int entry) throws Exception {
        GameStart.key("DPAD_CENTER");
        waitFor(() -> petState() == 1);
        GameStart.tap(299, 85 + 30 * entry);
    }

    @Test
    public void job10_petGrowthSkillsFightAndArmour() throws Exception {
        toTheMap("tamer");
        // the HUD's pet button: the pet screen (state 9) on its points page; back to the list
        GameStart.tap(38, 161);
        waitFor(() -> GameEngine.gameState == 9 && petState() == 10);
        back();
        waitFor(() -> petState() == 0);
        petMenu(1);
        waitFor(() -> petState() == 2);
        back();
        waitFor(() -> petState() == 0);
        petMenu(2);
        waitFor(() -> petState() == 4);
        // the skill page draws its columns' titles over its panels, not over a white screen
        GameStart.run(300);
        assertNotEquals(Color.WHITE, screenPixel(300, 380));
        back();
        waitFor(() -> petState() == 0);
        // 出战, and 确定 to the binding question
        petMenu(3);
        ok();
        waitFor(() -> (hero.getPet(0).flag & 2) == 2);
        assertEquals(0, hero.activePetIndex());
        // the equipment slot opens the bag picker: the pet armour in cell 7 goes on the pet
        GameStart.tap(727, 72);
        waitFor(() -> petState() == 7);
        GameStart.tap(502, 200);
        waitFor(() -> hero.getPet(0).equipment != null && hero.getPet(0).equipment.id == 401);
        assertNull(hero.getBagItem(7));
        // 道具: the bag picker; the 金创药 of cell 0 restores the pet's hit points and is spent
        int potions = hero.getBagItem(0).count;
        assertTrue(hero.getPet(0).hp < hero.getPet(0).maxHp);
        petMenu(0);
        waitFor(() -> petState() == 3);
        GameStart.tap(440, 138);
        waitFor(() -> hero.getPet(0).hp == hero.getPet(0).maxHp);
        assertEquals(potions - 1, hero.getBagItem(0).count);
        back();
        waitFor(() -> GameEngine.gameState == 0);
        // in the next battle the pet stands beside the hero and strikes on its turn
        BattleScreen battle = meetMonster();
        while (GameEngine.gameState == 5) {
            waitFor(() -> menuOpen(battle) || GameEngine.gameState != 5);
            if (GameEngine.gameState == 5) {
                command(battle, 0);
            }
        }
        BattleUnit[] allies = (BattleUnit[]) field(BattleScreen.class, battle, "allyUnits");
        assertEquals(hero.getPet(0).name, allies[1].name);
    }
}
