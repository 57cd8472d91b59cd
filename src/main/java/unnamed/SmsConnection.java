package unnamed;

/**
 * An "sms://" address; this client sends no messages through it.
 */
public class SmsConnection implements Connection {
	public void close() {
	}
}
