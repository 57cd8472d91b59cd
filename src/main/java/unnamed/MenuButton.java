package unnamed;

/** A button of the function menu: its place relative to the menu and the function it opens. */
public class MenuButton {
    public int x;
    public int y;
    public int action;
}
