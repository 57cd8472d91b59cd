/*
 * Fills the hero's bag, pets and equipment the way the packet handlers do, using item templates
 * from an item.dat written by the test. setUp writes three templates under the hash code of the
 * item.dat path and clears ItemManager's cached instance, so the table is read again from that
 * file. Each test then works on a new PlayerData. The tests cover bag slot lookup and removal,
 * when the bag counts as full, how the pet list closes up, and level and attribute requirements
 * together with the weapon and armour values drawn from the equipment.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.lorlazo.MainActivity;

/**
 * The hero's bag, pets and look, filled the way the packet handlers fill them, with item
 * templates from an item.dat.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDataTest {
    private PlayerData hero;

    private static void shortLE(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write(v >> 8 & 0xff);
    }

    /** item.dat: id, kind, level, flag, name length, UTF-16LE name, picture id. */
    private static void item(ByteArrayOutputStream out, int id, int level, String name, int picture) {
        // Each record holds the id as a short, kind 0, the level, flag 0, the name length in
        // bytes, each char low byte first, and the picture id as a short.
        shortLE(out, id);
        out.write(0);
        out.write(level);
        out.write(0);
        out.write(name.length() * 2);
        for (int i = 0; i < name.length(); i++) {
            shortLE(out, name.charAt(i));
        }
        shortLE(out, picture);
    }

    @Before
    public void setUp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The template count 3 comes first, then the three records.
        shortLE(out, 3);
        item(out, 610, 1, "ab", 5);
        item(out, 612, 1, "cd", 6);
        item(out, 700, 30, "ef", 7);
        FileOutputStream file = activity.openFileOutput(String.valueOf("/res/dat/item.dat".hashCode()), Context.MODE_PRIVATE);
        file.write(out.toByteArray());
        file.close();
        // the item table is read once per process: read again, from the item.dat above
        Field items = ItemManager.class.getDeclaredField("instance");
        items.setAccessible(true);
        // The field is static, so setting it on a null owner resets it for the whole process.
        items.set(null, null);
        hero = new PlayerData(null, 42, "hero");
    }

    @Test
    public void bagSlotsFromTheItemUpdate() {
        // Items are written out of slot order. findItemSlot returns the slot that holds an id, and
        // -1 where none does.
        hero.setItem(3, 612, 5, 0, 0);
        hero.setItem(0, 610, 1, 1, 0);
        assertEquals(0, hero.findItemSlot(610));
        assertEquals(3, hero.findItemSlot(612));
        assertEquals(-1, hero.findItemSlot(700));
        assertEquals("cd", hero.getBagItem(3).template.name);
        assertEquals(5, hero.getBagItem(3).count);
        // a used-up stack leaves the bag when it is refreshed
        hero.getBagItem(3).count = 0;
        hero.refreshItems();
        assertNull(hero.getBagItem(3));
        assertEquals(-1, hero.findItemSlot(612));
        // the lock state of a slot locks its item
        hero.setItemState(0, 1);
        assertTrue(hero.getBagItem(0).locked);
        hero.removeItem(0);
        // After removeItem, findItem(0) also returns nothing.
        assertNull(hero.findItem(0));
    }

    @Test
    public void bagIsFullWhenEveryOpenSlotIsTaken() {
        // bagRows 0: (0 + 2) rows of 18 slots, plus 2 extension cells
        hero.bagRows = 0;
        hero.bagExtCells = 2;
        // (0 + 2) * 18 + 2 gives 38 open slots, 0 to 37. Thirty-seven items leave slot 37 free,
        // and filling it makes the bag full. A third extension cell opens slot 38.
        for (int i = 0; i < 37; i++) {
            hero.setItem(i, 610, 1, 0, 0);
        }
        assertFalse(hero.isBagFull());
        hero.setItem(37, 610, 1, 0, 0);
        assertTrue(hero.isBagFull());
        hero.bagExtCells = 3;
        assertFalse(hero.isBagFull());
    }

    @Test
    public void petsCloseUpWhenOneIsRemoved() {
        Pet a = new Pet(1);
        Pet b = new Pet(2);
        Pet c = new Pet(3);
        hero.setPet(0, a);
        hero.setPet(1, b);
        hero.setPet(2, c);
        assertEquals(3, hero.getPetCount());
        // Removing index 1 shifts c down from 2 to 1 and empties the last place.
        hero.removePet(1);
        assertSame(c, hero.getPet(1));
        assertNull(hero.getPet(2));
        assertEquals(2, hero.getPetCount());
        // hasPetPoints becomes true once a listed pet has free points.
        assertFalse(hero.hasPetPoints());
        c.freePoints = 2;
        assertTrue(hero.hasPetPoints());
    }

    @Test
    public void equipmentRequirementsAndLook() {
        // At level 20, requirement kind 1 passes at 20 and fails at 21. With attribute 2 at 15,
        // kind 3 passes at 15 and fails at 16.
        hero.level = 20;
        hero.setAttr(2, 15);
        assertTrue(hero.meetsRequirement(1, 20));
        assertFalse(hero.meetsRequirement(1, 21));
        assertTrue(hero.meetsRequirement(3, 15));
        assertFalse(hero.meetsRequirement(3, 16));
        // the weapon is the equipped item of a type below 6, the armour the one of type 6
        Item sword = new Item(610);
        // The template comes from the item.dat above, and its type is set here directly.
        sword.template.type = 2;
        sword.refineLevel = 7;
        Item coat = new Item(700);
        coat.template.type = 6;
        coat.grade = 2;
        // Slots 4 and 5 are arbitrary because the look is chosen by item type, not slot. The
        // weapon grade is the refine level 7. The armour's grade 2 gives "_g", and "_n" applies
        // once no armour is worn.
        hero.addEquip(4, coat, false);
        hero.addEquip(5, sword, false);
        assertEquals(610, hero.getWeaponEquipId());
        assertEquals(7, hero.getWeaponGrade());
        assertEquals(700, hero.getArmorId());
        assertEquals("_g", hero.getArmorSuffix());
        hero.removeEquip(4);
        assertEquals(0, hero.getArmorId());
        assertEquals("_n", hero.getArmorSuffix());
    }
}
