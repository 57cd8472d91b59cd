package unnamed;

/**
 * A floating battle effect or number at (x, y): its kind, how many frames it has run, the value
 * or text it shows, and the animations drawn for it.
 */
class AnimEntry {
    final BattleScreen screen;
    short x;
    short y;
    int kind;
    int frame;
    int value;
    String text;
    Widget effect;
    Widget overlay;

    AnimEntry(BattleScreen screen) {
        this.screen = screen;
    }
}
