/*
 * Reads and draws a solid rectangle sprite (type 2). read takes four shorts for x, y, width and
 * height, then an int colour, in that stream order. draw fills the rectangle in that colour, and
 * setup does nothing because no resource lookup is needed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class FrameEntry implements Sprite
{
    int x;
    int y;
    int width;
    int height;
    int color;
    
    
    @Override
    public byte getType() {
        return 2;
    }
    
    @Override
    public void draw(final Graphics graphics) {
        graphics.setColor(this.color);
        graphics.fillRect(this.x, this.y, this.width, this.height);
    }
    
    @Override
    public void setup(final StringResolver stringResolver) {
    }
    
    @Override
    public void read(final DataInputStream dataInputStream) throws IOException {
        this.x = dataInputStream.readShort();
        this.y = dataInputStream.readShort();
        this.width = dataInputStream.readShort();
        this.height = dataInputStream.readShort();
        this.color = dataInputStream.readInt();
    }
}
