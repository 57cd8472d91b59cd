package unnamed;

/**
 * Receives the commands fired on a screen.
 */
public interface CommandListener {
	void onCommand(MenuCommand command, CommandMenu menu);
}
