package unnamed;

/** The arena view (state 29): start shows it, dispose ends it once the battle is over. */
public class BattleView {
    private boolean shown;

    public void start() {
        shown = true;
    }

    public void dispose() {
        shown = false;
    }
}
