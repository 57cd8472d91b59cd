package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.lorlazo.MainActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import util.MainMidlet;

/**
 * The game's own data files (assets res/dat, res/ui) read by the game's own readers: the item,
 * monster and skill tables, and the layouts whose buttons the panels look up by id.
 */
@RunWith(RobolectricTestRunner.class)
public class DataTablesTest {
    private MainMidlet midlet;

    @Before
    public void setUp() throws Exception {
        midlet = (MainMidlet) MainActivity.createMidlet(Robolectric.buildActivity(MainActivity.class).get());
        // the item table is read once per process; another test may have read its own item.dat
        Field items = ItemManager.class.getDeclaredField("instance");
        items.setAccessible(true);
        items.set(null, null);
    }

    @Test
    public void theItemTableDescribesTheItemsTheServerHandsOut() {
        ItemDef sword = ItemManager.getInstance().getItem(101);
        assertTrue(sword.isLoaded());
        assertEquals("\u6728\u5251", sword.name);
        assertEquals(2, sword.kind);
        assertEquals(100, sword.value);
    }

    @Test
    public void theMonsterAndSkillTablesGiveWhatBattlesLookUp() throws Exception {
        GameEngine engine = new GameEngine(new MainCanvas(midlet));
        Stats wolf = engine.findItemTypeById(3001);
        assertEquals(50, wolf.getMin(2));
        assertEquals(70, wolf.getMax(2));

        Method loadSkills = GameEngine.class.getDeclaredMethod("loadSkillNames");
        loadSkills.setAccessible(true);
        loadSkills.invoke(engine);
        assertEquals("\u6280\u80fd3", engine.findItemById(3).name);
    }

    @Test
    public void theLayoutsHoldTheButtonsTheirPanelsLookUp() {
        // BackPackWidget: the equipment cells 111..119; PlayerInfoPanel: the cells 111..120
        SpriteSet pack = new SpriteSet(null, null, "/res/ui/widget_pack_info.xma");
        for (int id = 111; id <= 119; id++) {
            assertNotNull("pack " + id, pack.findSprite(id));
        }
        SpriteSet info = new SpriteSet(null, null, "/res/ui/widget_player_info.xma");
        for (int id = 111; id <= 120; id++) {
            assertNotNull("player " + id, info.findSprite(id));
        }
    }
}
