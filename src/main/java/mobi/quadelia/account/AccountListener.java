/*
 * Callbacks for account operations, each reporting success as a boolean, most with a message.
 */
package mobi.quadelia.account;

public interface AccountListener {
	public void onRegistered(boolean registered, String msg);
	public void onEdited(boolean edited);
	public void onPayPasswordChanged(boolean changed, String msg);
	public void onPasswordChanged(boolean changed, String msg);
}
