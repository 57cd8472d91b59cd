package unnamed;

import java.io.IOException;

/**
 * The other end of a connection could not be reached.
 */
public class ConnectionFailedException extends IOException {
	public ConnectionFailedException(String message) {
		super(message);
	}
}
