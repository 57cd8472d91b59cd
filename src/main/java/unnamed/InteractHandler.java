package unnamed;

/**
 * An interaction the hero holds with the NPCs of one map (game state 3 while it lasts): item
 * slots filled from the bag, a text answer typed into the input form, messages passed on to a
 * friend. The engine drops it when the hero leaves mapId. The statics are the layout of the
 * reward grids drawn in the shared dialog (also used by the chest window), set by init.
 */
public class InteractHandler {
    public static int originX, originY;
    public static int stepX;
    public static int textWidth;
    public static int textOffsetY;

    public int mapId;
    /** Bag index and count of the item in each slot; -1 for an empty slot. */
    private final int[] slotItems = { -1, -1, -1 };
    private final int[] slotCounts = new int[3];
    private final GameEngine game;

    public InteractHandler(GameEngine game, int mapId) {
        this.game = game;
        this.mapId = mapId;
    }

    public static void init() {
        DialogPanel.getInstance();
        int top = DialogPanel.panelY + DialogPanel.titleHeight;
        if (MainCanvas.layoutMode == 1) {
            stepX = 50;
            textOffsetY = 12;
            originY = top + 40;
        } else {
            stepX = 70;
            textOffsetY = 17;
            originY = top + 60;
        }
        originX = DialogPanel.panelX + 30;
        textWidth = DialogPanel.textWidth - 20;
    }

    /** Puts count of the item at bag index into slot; a negative index empties the slot. */
    public void setSlot(int slot, int bagIndex, int count) {
        slotItems[slot] = bagIndex < 0 ? -1 : bagIndex;
        slotCounts[slot] = bagIndex < 0 ? 0 : count;
    }

    /** The text typed for this interaction goes to the server with the filled slot. */
    public void submit(String text) {
        int slot = 0;
        while (slot < slotItems.length && slotItems[slot] == -1) {
            slot++;
        }
        game.sendTextWithCode(slot < slotItems.length ? slotItems[slot] : -1, mapId, text);
    }

    /** The input was cancelled: the interaction ends. */
    public void cancel() {
        game.closeInteract();
    }

    /** Passes a message on to a friend, addressed by id. */
    public void sendMessage(int friendId, String message) {
        MainCanvas.getInstance().sendNamed(friendId, message);
    }
}
