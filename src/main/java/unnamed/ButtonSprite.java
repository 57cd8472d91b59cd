package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Type 0 of an .xma layout: a button with an id, a rectangle (shifted by the canvas offset like
 * the other sprites) and the name of its image, resolved through the owning panel. The listener
 * (the panel the layout belongs to) then draws what belongs on the button.
 */
public class ButtonSprite implements Sprite {
    short id;
    short x;
    short y;
    short width;
    short height;
    String imageName;
    StringResolver owner;
    ConnectionListener listener;

    @Override
    public byte getType() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void draw(Graphics g) {
        Image image = owner == null ? null : owner.find(imageName);
        if (image != null) {
            g.drawImage(image, x, y, 20);
        }
        if (listener != null) {
            listener.drawLabel(g, id, x, y, width);
        }
    }

    @Override
    public void setup(StringResolver resolver) {
        owner = resolver;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        id = in.readShort();
        x = (short) (in.readShort() + MainCanvas.offsetX);
        y = (short) (in.readShort() + MainCanvas.offsetY);
        width = in.readShort();
        height = in.readShort();
        imageName = in.readUTF();
    }
}
