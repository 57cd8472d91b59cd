package mobi.quadelia.account;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * What a paged app list asks of its request: server, parameters of a page, how to read the apps.
 */
interface ImageListHost {
	String getServerUrl();

	ArrayList parseApps(JSONArray list);

	/** firstPage: start again at page 1 */
	ArrayList buildParams(boolean firstPage);

	/** seconds */
	Integer getTimeout();
}
