package unnamed;

/**
 * A command a screen offers, shown as a button under it. Type 1 is "back": the back key fires the
 * first command of that type.
 */
public class MenuCommand {
	private final String label;
	private final int type;

	public MenuCommand(String label, int type, int priority) {
		this.label = label;
		this.type = type;
	}

	public String getLabel() {
		return label;
	}

	public int getType() {
		return type;
	}
}
