/*
 * Receives the result of a version check: the latest and forced versions, a download URL and a
 * force-download value.
 */
package mobi.quadelia.account;

public interface VersionCheckListener {
	public void versionChecked(String latestVersion, String url, String forcedVersion,
			String forceDownload);
}
