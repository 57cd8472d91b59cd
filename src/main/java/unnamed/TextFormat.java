package unnamed;

/**
 * Rich text laid out into runs within a width. Markup: [cN] switches to colour N of the palette
 * (c0 is the default colour), '|' or '\n' starts a new line, and [nM,X,Y] starts a run naming a
 * place the hero can walk to (map M, tile X, Y); such a run is an item, listed in itemLines and
 * entries. Run i is texts[i] in colors[i] (-1 default), at offsets[i] within its line; breaks[i]
 * marks the first run of a line. Lines longer than the width are wrapped by character.
 */
public class TextFormat {
    /** Colours of [c0]..[c5]: default, red, blue, green, orange, purple. */
    static final int[] PALETTE = { -1, 0xFF0000, 0x0060FF, 0x008000, 0xFF8000, 0x9000FF };

    /** Waypoint of an item run: map, tile x, tile y. */
    public static class Entry {
        public int first;
        public int second;
        public int third;
    }

    public int count;
    public String[] texts;
    /** The same runs as texts, read by item. */
    public String[] lines;
    public int[] colors;
    public boolean[] breaks;
    public int[] offsets;

    public int itemCount;
    public int[] itemLines;
    public Entry[] entries;

    private int lineCount;

    public TextFormat() {
        format("", 0);
    }

    public TextFormat(String text, int width) {
        format(text, width);
    }

    public void format(String text, int width) {
        int cap = text.length() + 1;
        texts = new String[cap];
        colors = new int[cap];
        breaks = new boolean[cap];
        offsets = new int[cap];
        itemLines = new int[cap];
        entries = new Entry[cap];
        count = 0;
        itemCount = 0;
        lineCount = 0;
        color = -1;
        lineX = 0;
        lineStart = true;
        run.setLength(0);

        int i = 0;
        int n = text.length();
        while (i < n) {
            char ch = text.charAt(i);
            int close = ch == '[' && i + 1 < n ? text.indexOf(']', i) : -1;
            if (close > i + 1 && (text.charAt(i + 1) == 'c' || text.charAt(i + 1) == 'n')) {
                String tag = text.substring(i + 2, close);
                if (text.charAt(i + 1) == 'n') {
                    Entry entry = parseEntry(tag);
                    if (entry != null) {
                        emit();
                        itemLines[itemCount] = count;
                        entries[itemCount] = entry;
                        itemCount++;
                        i = close + 1;
                        continue;
                    }
                } else {
                    int c = parseInt(tag, -1);
                    if (c >= 0) {
                        emit();
                        color = c < PALETTE.length ? PALETTE[c] : -1;
                        i = close + 1;
                        continue;
                    }
                }
            }
            if (ch == '|' || ch == '\n') {
                if (run.length() == 0 && lineStart) {
                    addRun("");
                } else {
                    emit();
                }
                lineX = 0;
                lineStart = true;
                i++;
                continue;
            }
            if (width > 0 && lineX + Tools.stringWidth(run.toString() + ch) > width
                    && (run.length() > 0 || lineX > 0)) {
                emit();
                lineX = 0;
                lineStart = true;
            }
            run.append(ch);
            i++;
        }
        emit();
        lines = texts;
    }

    private final StringBuffer run = new StringBuffer();
    private int color;
    private int lineX;
    private boolean lineStart;

    /** Ends the current run, if it holds text. */
    private void emit() {
        if (run.length() > 0) {
            String s = run.toString();
            addRun(s);
            lineX += Tools.stringWidth(s);
            run.setLength(0);
        }
    }

    private void addRun(String s) {
        texts[count] = s;
        colors[count] = color;
        breaks[count] = lineStart;
        offsets[count] = lineStart ? 0 : lineX;
        if (lineStart) {
            lineCount++;
        }
        lineStart = false;
        count++;
    }

    private static Entry parseEntry(String tag) {
        int a = tag.indexOf(',');
        int b = a < 0 ? -1 : tag.indexOf(',', a + 1);
        if (b < 0) {
            return null;
        }
        Entry e = new Entry();
        e.first = parseInt(tag.substring(0, a), 0);
        e.second = parseInt(tag.substring(a + 1, b), 0);
        e.third = parseInt(tag.substring(b + 1), 0);
        return e;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public int getLines() {
        return lineCount;
    }

    public int getLineCount() {
        return lineCount;
    }

    public int getFrameCount() {
        return lineCount;
    }

    public int length() {
        return lineCount;
    }

    /**
     * Draws every line; y is one line above the first, each line starting lineHeight further
     * down.
     */
    public static void drawText(Graphics g, TextFormat tf, int x, int y, int lineHeight) {
        tf.draw(g, tf, x, y + lineHeight, lineHeight, 1, tf.lineCount);
    }

    /** Draws rows lines from line first (counted from 1), the top of the first at y. */
    public void draw(Graphics g, TextFormat tf, int x, int y, int lineHeight, int first, int rows) {
        int line = 0;
        int cy = y - lineHeight;
        for (int i = 0; i < tf.count; i++) {
            if (tf.breaks[i]) {
                line++;
                if (line >= first && line < first + rows) {
                    cy += lineHeight;
                }
            }
            if (line < first || line >= first + rows) {
                continue;
            }
            g.setColor(tf.colors[i] == -1 ? 0 : tf.colors[i]);
            g.drawString(tf.texts[i], x + tf.offsets[i], cy, 20);
        }
    }

    public void drawFrames(Graphics g, TextFormat tf, int x, int y, int lineHeight, int first, int rows) {
        draw(g, tf, x, y, lineHeight, first, rows);
    }
}
