package unnamed;

import java.io.IOException;

/**
 * A connection to an "http:" address.
 */
public class HttpConnection extends UrlConnection {
	public HttpConnection(String address) throws IOException {
		super(address);
	}
}
