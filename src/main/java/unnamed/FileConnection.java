/*
 * Keeps nothing from its address, and closing it does nothing.
 */
package unnamed;

/**
 * A "file:" address.
 */
public class FileConnection implements Connection {

	public FileConnection(String address) {
	}

	public void close() {
	}
}
