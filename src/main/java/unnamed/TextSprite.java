/*
 * Text element of a sprite set with type 3. It is read from a stream and drawn either through
 * Tools.drawPlainText, with width and height, or as a plain coloured string.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class TextSprite implements Sprite {

    int x;
    int y;
    int frame;
    int color;
    int width;
    int height;
    String text;

    boolean useFont;

    @Override
    public byte getType() {
        return 0x03;
    }

    @Override
    public void draw(Graphics g) {
        if (useFont) {
            Tools.drawPlainText(g, text, x, y, width, color, height);
        } else {
            g.setColor(color);
            g.drawString(text, x, y, 20);
        }
    }

    @Override
    public void setup(StringResolver resolver) {

    }

    @Override
    public void read(DataInputStream dataInputStream) throws IOException {
        // Stored positions are shifted by MainCanvas.offsetX and offsetY when loaded, so draw uses
        // them directly.
        x = dataInputStream.readShort() + MainCanvas.offsetX;
        y = dataInputStream.readShort() + MainCanvas.offsetY;
        frame = dataInputStream.readShort();
        color = dataInputStream.readInt();
        text = dataInputStream.readUTF();

        // Width and height are read only when useFont is already true at read time; otherwise the
        // stream stays positioned just after the text.
        if (useFont) {
            width = dataInputStream.readShort();
            height = dataInputStream.readShort();
        }
    }
}
