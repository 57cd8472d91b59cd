package unnamed;

/**
 * A monster on the map, as the monster packets describe it: its id (sent back as slotIndex when
 * the hero walks into it), tile, the type and sort bytes, kind (0, 2, 3 and 4 are one sprite,
 * spriteId; the others are put together from head, body and leg parts with colours, and may be
 * hostile) and the way it moves, like GridEntry.
 */
public class SlotEntry {
    final GameEngine game;
    int slotIndex;
    byte tileX;
    byte tileY;
    byte tag;
    byte key;
    byte value;
    int kind;
    boolean hostile;
    short spriteId;
    short headPart;
    byte headColor;
    short bodyPart;
    byte bodyColor;
    short legPart;
    byte legColor;
    int moveType;
    int direction;
    boolean looping;
    byte speed;
    short startPos;
    byte startStep;
    short endPos;
    byte endStep;
    /** Ticks left of a timed entry; a negative timer is not counted down. */
    float timer = -1.0F;
    private Widget body;
    private Widget head;
    private Widget legs;
    private boolean loaded;

    public SlotEntry(GameEngine game, int id) {
        this.game = game;
        this.slotIndex = id;
    }

    /** Counts the timer down one tick; at -1 the entry stops being timed. */
    public void update() {
        if (timer >= 0.0F) {
            timer -= 1.0F;
            if (timer < 0.0F) {
                timer = -1.0F;
            }
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads the one sprite, or the three parts. */
    public void load() {
        if (kind == 0 || kind == 2 || kind == 3 || kind == 4) {
            body = PictureCache.getInstance().getPictureFromRes("mon" + spriteId, "mon" + spriteId);
        } else {
            head = PictureCache.getInstance().getPictureFromRes("head" + headPart, "head" + headPart);
            body = PictureCache.getInstance().getPictureFromRes("body" + bodyPart, "body" + bodyPart);
            legs = PictureCache.getInstance().getPictureFromRes("leg" + legPart, "leg" + legPart);
        }
        loaded = true;
    }

    public void draw(Graphics g, int x, int y) {
        if (legs != null) {
            legs.draw(g, x + 16, y + 16, 0);
        }
        if (body != null) {
            body.draw(g, x + 16, y + 16, 0);
        }
        if (head != null) {
            head.draw(g, x + 16, y + 16, 0);
        }
    }
}
