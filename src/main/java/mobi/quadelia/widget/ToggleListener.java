package mobi.quadelia.widget;

/**
 * Told by DownloadButton when a download is put in the list (true) or a game is opened (false).
 */
public interface ToggleListener {
	void onToggled(boolean on);
}
