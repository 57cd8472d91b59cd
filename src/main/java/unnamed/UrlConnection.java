/*
 * Builds a java.net.URL from the address and opens a URLConnection on it; the constructors throw
 * IOException for a malformed address or a failed open.
 */
package unnamed;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public class UrlConnection implements Connection, StreamConnection,
		ContentConnection, BaseConnection
{
	public UrlConnection(String address) throws IOException
	{
		this(new URL(address));
	}

	public UrlConnection(URL url) throws IOException
	{
		this(url.openConnection());
	}

	public UrlConnection(URLConnection conn)
	{
	}

	public void close()
	{
	}
}
