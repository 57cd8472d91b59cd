/*
 * Checked exception for game errors; its three constructors pass straight through to Exception.
 */
package unnamed;

public class GameException extends Exception {
	public GameException() {
		super();
	}

	public GameException(String message) {
		super(message);
	}

	public GameException(String message, Throwable cause) {
		super(message, cause);
	}
}
