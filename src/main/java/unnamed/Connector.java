package unnamed;

import android.util.Log;

import java.io.IOException;

public class Connector
{
	public static final Connection openConnection(String name, int mode, boolean timeouts) throws IOException
	{
		// A file: name is opened as a FileConnection and does not reach the branches below.
		if (name.startsWith("file:"))
		{
			return new FileConnection(name);
		}
		
		Connection conn = null;
		if (name.startsWith("socket://"))
		{
			int index = name.indexOf(":", "socket://".length());
			String host = name.substring("socket://".length(), index);
			int port = Integer.parseInt(name.substring(index+1, name.length()));
			Log.d("socket", "  host="+host+"  port="+port);
			conn = new SocketConnection(host, port, timeouts);
			Log.d("socket", "  host="+host+"  port="+port);
		}
		else if (name.startsWith("http:"))
		{
			conn = new HttpConnection(name);
		}
		else if (name.startsWith("sms://"))
		{
			conn = new SmsConnection();
		}
		else
		{
			// Any other name goes to UrlConnection, whose URL constructor throws for a malformed
			// address.
			conn = new UrlConnection(name);
		}
		return conn;
	}
}
