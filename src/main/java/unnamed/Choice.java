package unnamed;

/**
 * Result of one input poll (ListBox.handleKey, DialogPanel.handleEvent, MenuPanel.handleInput,
 * PackGrid.handleInput, the scroll bar). The kind of result is in type, the row or value it
 * concerns in value: 0 nothing, 1 back/cancel, 2 confirm, 3 up, 4 down, 5 pressed, 6 left,
 * 7 right, 8 left soft key, 10 end of list, 11 dragged.
 * The panels read the kind under the names code, kind, result, action and choice too, and the
 * value under index; all of them hold the same two numbers.
 */
public class Choice {
    public static final Choice NONE = new Choice(0, -1);

    /** The back (right soft) key on a ListLine. */
    public static final Choice SPECIAL = new Choice(1, -1);

    public final int type;
    public final int code;
    public final int kind;
    public final int result;
    public final int action;
    public final int choice;

    public final int value;
    public final int index;

    public Choice(int type, int value) {
        this.type = type;
        this.code = type;
        this.kind = type;
        this.result = type;
        this.action = type;
        this.choice = type;
        this.value = value;
        this.index = value;
    }

    public static boolean isEmpty(Choice c) {
        return c == null || c.type == 0;
    }
}
