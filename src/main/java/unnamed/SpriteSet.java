/*
 * Loads a list of UI sprites from an asset, then lets callers draw them all or look up a button by
 * id. The asset holds a short count, then for each sprite a type byte followed by that sprite's
 * own data. Each sprite's read method consumes that data, and setup then resolves it with the
 * StringResolver. The type byte picks the class, and type 0 (ButtonSprite) also receives the
 * ConnectionListener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SpriteSet {

    public Sprite[] sprites;

    /**
     * Loading happens in the constructor, so sprites is filled once the object exists, unless the
     * asset could not be opened.
     */
    public SpriteSet(ConnectionListener listener, StringResolver resolver, String path) {
        load(path, resolver, listener);
    }

    public ButtonSprite findSprite(int n) {
        int length = sprites.length;
        for (int i = 0; i < length; i++) {
            // Only type 0 entries are buttons; the first one with a matching id is returned, and
            // null means none matched.
            if (sprites[i].getType() == 0) {
                ButtonSprite button;
                if ((button = (ButtonSprite) sprites[i]).getId() == n) {
                    return button;
                }
            }
        }
        return null;
    }

    public void drawAll(Graphics g) {
        int length = sprites.length;
        for (int i = 0; i < length; i++) {
            // The clip is reset to the full screen before every sprite, so a clip set while
            // drawing one sprite cannot cut off the next.
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            sprites[i].draw(g);
        }
    }

    public void load(String path, StringResolver resolver, ConnectionListener listener) {
        InputStream inputStream = null;
        try
        {
            inputStream = Tools.openVipAsset(path);
            // When the asset cannot be opened, sprites is left unassigned.
            if (inputStream != null) {
                DataInputStream dataInputStream = new DataInputStream(inputStream);
                short i = dataInputStream.readShort();
                sprites = new Sprite[i];
                for (short k = 0; k < i; k ++) {
                    switch (dataInputStream.readByte()) {
                        case 0x00:
                            sprites[k] = new ButtonSprite();
                            ((ButtonSprite)sprites[k]).setListener(listener);
                            break;
                        case 0x01:
                            sprites[k] = new BasicSprite();
                            break;
                        case 0x02:
                            sprites[k] = new FrameEntry();
                            break;
                        case 0x03:
                            sprites[k] = new TextSprite();
                            break;
                        case 0x04:
                            sprites[k] = new SpriteObject();
                            break;
                    }
                    // Each sprite reads its own fields right after its type byte, so its read
                    // order must match the asset layout.
                    sprites[k].read(dataInputStream);
                    sprites[k].setup(resolver);
                }
            }
        }
        catch (IOException exception)
        {
            // A read error stops the loop, and entries not yet reached stay null.
            exception.printStackTrace();
        }
        finally
        {
            // The stream is closed in every case, including after an exception.
            Tools.closeQuietly(inputStream);
        }
    }
}
