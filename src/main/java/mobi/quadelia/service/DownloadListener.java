package mobi.quadelia.service;

/**
 * Told of a running download's progress in percent.
 */
public interface DownloadListener {
	void onProgress(int appId, int percent);
}
