package unnamed;

/**
 * An NPC on the map, as the NPC packets describe it: id, name, tile, its value (the key the
 * engine orders its list by), the way it moves (moveType: 0, 2, 3 and 4 stand facing direction,
 * others walk a path from startPos to endPos, positions counted in sixteenths of a tile), its
 * speech and quest marks. The body is the sprite npc<key>.
 */
public class GridEntry {
    /** How long a speech bubble stays, in ms. */
    static final int SPEECH_TIME = 5000;
    int id;
    String name;
    String title;
    byte tileX;
    byte tileY;
    int tile;
    int tileOffset;
    byte key;
    int kind;
    int moveType;
    boolean looping;
    short startPos;
    byte startStep;
    short endPos;
    byte endStep;
    short curPos;
    byte curStep;
    int direction;
    byte destTile;
    byte destOffset;
    float speed;
    float animRate;
    long moveStart;
    long moveEnd;
    String speech;
    String[] speechLines;
    Image speechCache;
    long speechTime;
    int speechScroll;
    int questState;
    int questFlag;
    int state;
    int action;
    int nameOffsetX;
    int nameOffsetY;
    private Widget body;
    private boolean loaded;

    public GridEntry(int id) {
        this.id = id;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void load(GameEngine game) {
        body = PictureCache.getInstance().getPictureFromRes("npc" + key, "npc" + key);
        if (body != null) {
            body.setAction(action);
        }
        loaded = true;
    }

    public void setAction(int act) {
        action = act;
        if (body != null) {
            body.setAction(act);
        }
    }

    public void setState(int value) {
        state = value;
    }

    /** Height of the body above its tile, where the name goes. */
    public int height() {
        return body == null ? 32 : body.getHeight();
    }

    /** Splits the speech into lines that fit a bubble. */
    public void layoutSpeech(String text) {
        if (text == null) {
            speechLines = null;
            return;
        }
        TextFormat format = new TextFormat(text, 120);
        speechLines = new String[format.count];
        System.arraycopy(format.lines, 0, speechLines, 0, format.count);
    }

    public void draw(Graphics g, int x, int y) {
        if (body != null) {
            body.draw(g, x + 16, y + 16, 0);
        }
        if (speechLines != null && System.currentTimeMillis() - speechTime < SPEECH_TIME) {
            int top = y - height() - speechLines.length * Tools.fontHeight();
            g.setColor(0xffffff);
            for (int i = 0; i < speechLines.length; i++) {
                if (speechLines[i] != null) {
                    g.drawString(speechLines[i], x + 16, top + i * Tools.fontHeight(), 17);
                }
            }
        }
    }

    public void drawTitle(Graphics g, int x, int y) {
        if (title != null && title.length() > 0) {
            g.setColor(0xffff00);
            g.drawString(title, x + 16, y, 17);
        }
    }

    /** "!" over an NPC with a quest to give. */
    public void drawQuestMark(Graphics g, int x, int y) {
        g.setColor(0xffff00);
        g.drawString("!", x, y - Tools.fontHeight(), 17);
    }

    /** "?" over an NPC whose quest is under way. */
    public void drawStatusMark(Graphics g, int x, int y) {
        if (questState != 0) {
            g.setColor(0xc0c0c0);
            g.drawString("?", x, y - Tools.fontHeight(), 17);
        }
    }
}
