package unnamed;

/**
 * An animated sprite over one image. The image is a grid of square cells whose side is the
 * image's smaller dimension: each row is an action (a direction or a pose) and each column one
 * frame of it, so a single-row strip is one action and a square image one still frame. draw
 * advances the frame every (speed + 1) calls; a non-looping action stops on its last frame and
 * then reports finished. Images come from /res/pic/<name>.png.
 */
public class Widget {
    private Image image;
    private String animName;
    private int cell;
    private int actions;
    private int frames;
    private int action;
    private int frame;
    private int speed;
    private int tick;
    private boolean looping = true;
    private boolean visible = true;
    private boolean finished;
    private boolean single;
    private int alpha = 255;
    private int align = 3;
    private String pressSound;
    private String releaseSound;

    /** Takes the image and the animation name; PictureCache builds its entries this way. */
    public void init(Image img, String name) {
        animName = name;
        setImage(img);
        action = 0;
        frame = 0;
        tick = 0;
        finished = false;
    }

    public void load(String anim, String imageName) {
        single = false;
        init(Tools.loadImage("/res/pic/" + imageName + ".png"), anim);
    }

    /** Like load, but the whole image is one frame. */
    public void loadSingle(String anim, String imageName) {
        load(anim, imageName);
        single = true;
        setImage(image);
    }

    public void setAnimation(String anim, String imageName) {
        load(anim, imageName);
    }

    public void setImage(Image img) {
        image = img;
        if (img == null) {
            cell = 0;
            actions = 0;
            frames = 0;
            return;
        }
        int w = img.getWidth();
        int h = img.getHeight();
        if (single) {
            cell = 0;
            actions = 1;
            frames = 1;
            return;
        }
        cell = Math.max(1, Math.min(w, h));
        actions = Math.max(1, h / cell);
        frames = Math.max(1, w / cell);
    }

    /** A new widget over the same image and animation, at its own first frame. */
    public Widget copy() {
        Widget w = new Widget();
        w.single = single;
        w.init(image, animName);
        w.speed = speed;
        w.looping = looping;
        w.align = align;
        w.alpha = alpha;
        w.pressSound = pressSound;
        w.releaseSound = releaseSound;
        return w;
    }

    public void release() {
        image = null;
        cell = 0;
        actions = 0;
        frames = 0;
    }

    public int getWidth() {
        return single ? (image == null ? 0 : image.getWidth()) : cell;
    }

    public int getHeight() {
        return single ? (image == null ? 0 : image.getHeight()) : cell;
    }

    /** Frames in the action (every action has the same count here). */
    public int getLength(int act) {
        return frames;
    }

    /** Draw calls an action takes to play once at the current speed. */
    public int getDuration(int act) {
        return frames * (speed + 1);
    }

    public void setAction(int act) {
        action = act;
        refresh();
    }

    public void setMode(int mode) {
        setAction(mode);
    }

    public void setFrame(int f) {
        setAction(f);
    }

    public void setFrameIndex(int index) {
        frame = frames == 0 ? 0 : index % frames;
        tick = 0;
        finished = false;
    }

    public void reset() {
        refresh();
    }

    public void reset(int act) {
        setAction(act);
    }

    /** Starts the current action again from its first frame. */
    public void refresh() {
        frame = 0;
        tick = 0;
        finished = false;
    }

    public void setSpeed(int ticksPerFrame) {
        speed = ticksPerFrame < 0 ? 0 : ticksPerFrame;
    }

    public void setLoop(boolean loop) {
        looping = loop;
    }

    public void setLooping(boolean loop) {
        looping = loop;
    }

    public void setVisible(boolean show) {
        visible = show;
    }

    public void setAlpha(int value) {
        alpha = value;
    }

    /** MIDP anchor the sprite is placed by; 3 (centre) unless set. */
    public void setAlign(int anchor) {
        align = anchor;
    }

    public void setSounds(String press, String release) {
        pressSound = press;
        releaseSound = release;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isDone() {
        return finished || image == null;
    }

    /** Draws the current frame of the current action, then advances. */
    public void draw(Graphics g, int x, int y, int transform) {
        paint(g, x, y, transform);
        advance();
    }

    /** Draws the current action; advance false keeps the frame where it is. */
    public void draw(Graphics g, int x, int y, int transform, boolean advance) {
        paint(g, x, y, transform);
        if (advance) {
            advance();
        }
    }

    /** Draws the given action; advance false keeps the frame where it is. */
    public void draw(Graphics g, int act, int x, int y, boolean advance, int transform) {
        drawFrame(g, act, x, y, advance, transform);
    }

    public void drawFrame(Graphics g, int act, int x, int y, boolean advance, int transform) {
        if (act != action) {
            action = act;
            refresh();
        }
        paint(g, x, y, transform);
        if (advance) {
            advance();
        }
    }

    /** Draws without advancing. */
    public void paint(Graphics g, int x, int y, int transform) {
        if (!visible || image == null || alpha <= 0) {
            return;
        }
        if (single) {
            g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, align);
            return;
        }
        int row = actions == 0 ? 0 : (action < 0 ? 0 : action) % actions;
        g.drawRegion(image, frame * cell, row * cell, cell, cell, transform, x, y, align);
    }

    private void advance() {
        if (finished || frames == 0) {
            return;
        }
        if (++tick <= speed) {
            return;
        }
        tick = 0;
        if (frame + 1 < frames) {
            frame++;
        } else if (looping) {
            frame = 0;
        } else {
            finished = true;
        }
    }
}
