/*
 * Draws a named image (sprite type 4), looked up through the StringResolver passed to setup. setup
 * therefore has to run before draw. read takes the image name, a position shifted by the canvas
 * offsets, and an absolute flag. A false flag adds a source offset and clip size, so only a window
 * of the image is drawn.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class SpriteObject implements Sprite
{
    public StringResolver owner;
    int offsetX;
    int offsetY;
    int width;
    int height;
    int x;
    int y;
    String imageName;
    boolean absolute;
    
    
    @Override
    public byte getType() {
        return 4;
    }
    
    @Override
    public void draw(final Graphics graphics) {
        if (this.absolute) {
            graphics.drawImage(this.owner.find(this.imageName), this.x, this.y, 20);
        }
        else {
            // Clips to the destination box and shifts the image back by the source offset; e.g.
            // offsetX 32 and width 16 show image columns 32 to 47 at x.
            graphics.setClip(this.x, this.y, this.width, this.height);
            graphics.drawImage(this.owner.find(this.imageName), this.x - this.offsetX, this.y - this.offsetY, 20);
        }
    }
    
    @Override
    public void setup(final StringResolver owner) {
        this.owner = owner;
    }
    
    @Override
    public void read(final DataInputStream dataInputStream) throws IOException {
        this.imageName = dataInputStream.readUTF();
        // The canvas offsets are added when the sprite is read, so a later offset change does not
        // move it.
        this.x = dataInputStream.readShort() + MainCanvas.offsetX;
        this.y = dataInputStream.readShort() + MainCanvas.offsetY;
        this.absolute = dataInputStream.readBoolean();
        // The four extra shorts are present in the stream only for non-absolute sprites; reading
        // them otherwise would misalign the next sprite.
        if (!this.absolute) {
            this.offsetX = dataInputStream.readShort();
            this.offsetY = dataInputStream.readShort();
            this.width = dataInputStream.readShort();
            this.height = dataInputStream.readShort();
        }
    }
}
