package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The arithmetic a combatant keeps while BattleScreen plays a round: hit points stay in
 * 0..maxHp, mana does not go below 0, a unit at 0 dies, and a dead monster or pet leaves the field
 * once its end has played while a dead player stays.
 */
@RunWith(RobolectricTestRunner.class)
public class BattleUnitTest {

    private static BattleUnit unit(int role) {
        BattleUnit u = new BattleUnit(500, role, 3, "u", true);
        u.setHp(100, 80);
        u.maxMp = 50;
        u.mp = 10;
        return u;
    }

    @Test
    public void damageAndHealingStayWithinLimits() {
        BattleUnit u = unit(0);
        u.restoreHp(50);
        assertEquals(100, u.hp);
        u.takeDamage(30);
        assertEquals(70, u.hp);
        assertFalse(u.dead);
        u.spendMp(25);
        assertEquals(0, u.mp);
        u.restoreMp(80);
        assertEquals(50, u.mp);
    }

    @Test
    public void killingBlowClampsAtZeroAndEndsMonstersButNotPlayers() {
        BattleUnit monster = unit(0);
        monster.takeDamage(500);
        assertEquals(0, monster.hp);
        assertTrue(monster.dead);
        assertTrue(monster.isEnding);
        monster.onEndAnim();
        assertFalse(monster.isEnding);
        assertTrue(monster.removed);

        BattleUnit player = unit(1);
        player.takeDamage(80);
        assertTrue(player.dead);
        player.onEndAnim();
        assertFalse(player.removed);
        // healing brings a fallen player back
        player.restoreHp(20);
        assertFalse(player.dead);
        assertEquals(20, player.hp);
    }
}
