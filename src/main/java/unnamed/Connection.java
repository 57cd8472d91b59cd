package unnamed;

import java.io.IOException;

/**
 * Something Connector opens.
 */
public interface Connection {
	void close() throws IOException;
}
