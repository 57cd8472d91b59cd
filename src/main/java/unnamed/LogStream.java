package unnamed;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

/**
 * Collects the bytes written to it and hands every finished line to the log under the tag.
 */
public class LogStream extends OutputStream {
	private final String tag;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public LogStream(String tag) {
		this.tag = tag;
	}

	@Override
	public synchronized void write(int b) {
		if (b == '\n') {
			flush();
		} else {
			line.write(b);
		}
	}

	@Override
	public synchronized void flush() {
		if (line.size() > 0) {
			Log.i(tag, new String(line.toByteArray()));
			line.reset();
		}
	}
}
