/*
 * Element of a sprite set: read loads its fields from a stream, setup resolves them, draw paints
 * it, and getType gives its kind.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public interface Sprite {

	void draw(Graphics g);

	byte getType();

	void read(DataInputStream dataInputStream) throws IOException;

	void setup(StringResolver resolver);
}
