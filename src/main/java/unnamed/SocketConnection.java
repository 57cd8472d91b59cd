package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection ("socket://host:port"). Closing it, or either of its streams, closes the
 * socket.
 */
public class SocketConnection implements Connection {
	/** With timeouts, connecting gives up after this long. */
	private static final int CONNECT_TIMEOUT = 10000;
	private final Socket socket;

	public SocketConnection(String host, int port, boolean timeouts) throws IOException {
		socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(host, port), timeouts ? CONNECT_TIMEOUT : 0);
		} catch (IOException e) {
			socket.close();
			throw new ConnectionFailedException(host + ":" + port + " " + e);
		}
	}

	/** Options: 0 delay (0 sends small packets at once), 1 linger seconds, 2 keep-alive, 3 receive buffer, 4 send buffer. */
	public void configure(byte option, int value) throws IOException {
		switch (option) {
		case 0:
			socket.setTcpNoDelay(value == 0);
			break;
		case 1:
			socket.setSoLinger(value >= 0, Math.max(value, 0));
			break;
		case 2:
			socket.setKeepAlive(value != 0);
			break;
		case 3:
			socket.setReceiveBufferSize(value);
			break;
		case 4:
			socket.setSendBufferSize(value);
			break;
		default:
			throw new IllegalArgumentException("socket option " + option);
		}
	}

	public InputStream openInputStream() throws IOException {
		return socket.getInputStream();
	}

	public OutputStream openOutputStream() throws IOException {
		return socket.getOutputStream();
	}

	public void close() throws IOException {
		socket.close();
	}
}
