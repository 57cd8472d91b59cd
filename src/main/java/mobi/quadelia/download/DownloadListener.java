package mobi.quadelia.download;

/**
 * Told when a game's download state changes; status is a DownloadButton code (0 download,
 * 1 install, 2 downloading, 3 play, 4 update, -2 resume).
 */
public interface DownloadListener {
	void onStatusChanged(int appId, int status);
}
