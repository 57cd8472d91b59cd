package mobi.quadelia.widget;

/**
 * Gets the number of lines a laid-out text takes.
 */
public interface LineCountCallback {
	void onLineCount(int lines);
}
