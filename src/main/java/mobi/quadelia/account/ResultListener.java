/*
 * Reports whether an operation succeeded, together with a message.
 */
package mobi.quadelia.account;

public interface ResultListener {
	public void onResult(boolean success, String msg);
}
