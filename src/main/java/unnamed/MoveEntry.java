package unnamed;

/**
 * One step of a round's playback queue: at tick time, do move type (0 end, 1 attack, 2 damage,
 * 3 step back, ...) on the combined unit index (0-5 allies, 6-11 enemies), with an amount and a
 * second unit where the type needs one.
 */
class MoveEntry {
    final BattleScreen screen;
    byte unit;
    int type;
    byte time;
    int value;
    byte target;

    MoveEntry(BattleScreen screen) {
        this.screen = screen;
    }
}
