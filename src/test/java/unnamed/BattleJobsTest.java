package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.GameFixture.field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 7 (battle) and 10 (pets) from the game's entry against the stand-in server: the hero
 * enters the map as in EnterGameTest, then the frames run through GameEngine.dispatchAction and
 * drawState with keys and taps fed to the canvas.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BattleJobsTest {
    private final GameFixture fixture = new GameFixture();
    private RecordingCanvas canvas;
    private GameEngine game;

    @Before
    public void enterGame() throws Exception {
        fixture.start();
        canvas = fixture.canvas = new RecordingCanvas();
        canvas.midlet = (util.MainMidlet) fixture.midlet;
        fixture.play(fixture.signUpAndEnter(canvas, "fighter", "hero"));
        game = fixture.game;
    }

    @After
    public void tearDown() throws Exception {
        fixture.stop();
    }

    /** Runs frames: packets in, one update with the given key edge, one drawn frame. */
    private void frames(int count, int key) throws Exception {
        fixture.frames(count, key);
    }

    /** A tap on battle command button index, where BattleScreen.isButtonPressed looks for it. */
    private void tapButton(int index) {
        int x = index % 2 * BattleScreen.hudOffsets[2] + BattleScreen.hudOffsets[0] + (MainCanvas.isLandscape ? MainCanvas.offsetX : 0);
        int y = index / 2 * BattleScreen.hudOffsets[3] + BattleScreen.hudOffsets[1] + (MainCanvas.isLandscape ? MainCanvas.offsetY : 0);
        canvas.onPointerPressed(x + 10, y + 10);
    }

    private int gameState() throws Exception {
        return (Integer) field(GameEngine.class, game, "gameState");
    }

    /**
     * Plays one battle: a step of 0 or more is the button tapped when the command menu is next
     * open (the hero's turn, then its pet's), a negative step the key -step on the next frame;
     * once the steps are used up the frames just run, until the screen hands back to the map
     * (state 0). Returns the battle screen.
     */
    private BattleScreen fight(int... steps) throws Exception {
        BattleScreen battle = fixture.meetMonster();
        int next = 0;
        long end = System.currentTimeMillis() + 40000;
        while (System.currentTimeMillis() < end && gameState() == 5) {
            int key = 0;
            if (next < steps.length && steps[next] < 0) {
                key = -steps[next++];
            } else if (next < steps.length && battle.battleState == 3 && (Byte) field(BattleScreen.class, battle, "menuState") == 1) {
                tapButton(steps[next++]);
            }
            frames(1, key);
        }
        assertEquals(0, gameState());
        return battle;
    }

    @Test
    public void battleCatchFleeAndAutoFight() throws Exception {
        PlayerData hero = GameEngine.player;
        // a potion from the bag (the first cell) on the hero, attack twice (the wolf is down to
        // half its hit points), then catch it: a second pet
        int potions = hero.getBagItem(0).count;
        fight(1, -65536, -65536, 0, 0, 7);
        assertEquals(potions - 1, hero.getBagItem(0).count);
        assertEquals(2, hero.getPetCount());
        // flee at once: no reward
        int exp = hero.getExp();
        fight(8);
        assertEquals(exp, hero.getExp());
        // auto fight: the stand-in plays each round on 42 until the wolf falls
        fight(9);
        assertTrue(hero.autoFight);
        assertTrue(hero.getExp() > exp);
    }

    @Test
    public void petGoesToFightAndJoinsTheBattle() throws Exception {
        PlayerData hero = GameEngine.player;
        // the HUD's right button opens the pet screen (state 9), on its points page
        canvas.onPointerPressed(GameEngine.altHudX + GameEngine.panelBaseX + 5, GameEngine.altHudY + GameEngine.npcCount + GameEngine.buttonHeight - 5);
        frames(3, 0);
        assertEquals(9, gameState());
        // back to the list, open the pet's menu, down to 出战 (row 3), confirm the binding question
        for (int key : new int[] {262144, 65536, 32768, 32768, 32768, 65536, 65536}) {
            frames(1, key);
            frames(2, 0);
        }
        frames(10, 0);
        assertEquals(2, hero.getPet(0).flag & 2);
        assertEquals(0, hero.activePetIndex());
        // the equipment slot (tapped) opens the bag picker: the pet armour in cell 7 goes on the pet
        BaseCanvas.touchX = (MainCanvas.isLandscape ? MainCanvas.offsetX : 0) + 722 + 5;
        BaseCanvas.touchY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 67 + 5;
        frames(1, 0);
        BaseCanvas.touchX = -1000;
        for (int key : new int[] {16384, 16384, 16384, 16384, 16384, 16384, 16384, 65536}) {
            frames(1, key);
            frames(2, 0);
        }
        frames(10, 0);
        assertEquals(401, hero.getPet(0).equipment.id);
        assertNull(hero.getBagItem(7));
        // leave the list; in the next battle the pet stands beside the hero and strikes on its turn
        frames(1, 262144);
        frames(2, 0);
        assertEquals(0, gameState());
        BattleScreen battle = fight(0, 0, 0, 0, 0, 0, 0, 0);
        BattleUnit[] allies = (BattleUnit[]) field(BattleScreen.class, battle, "allyUnits");
        assertEquals(hero.getPet(0).name, allies[1].name);
    }
}
