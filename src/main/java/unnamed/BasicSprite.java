package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Type 1 of an .xma layout: an image drawn at a fixed place (shifted by the canvas offset), its
 * name resolved through the owning panel.
 */
public class BasicSprite implements Sprite {
    int x;
    int y;
    String imageName;
    StringResolver owner;

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public void draw(Graphics g) {
        Image image = owner == null ? null : owner.find(imageName);
        if (image != null) {
            g.drawImage(image, x, y, 20);
        }
    }

    @Override
    public void setup(StringResolver resolver) {
        owner = resolver;
    }

    @Override
    public void read(DataInputStream in) throws IOException {
        imageName = in.readUTF();
        x = in.readShort() + MainCanvas.offsetX;
        y = in.readShort() + MainCanvas.offsetY;
    }
}
