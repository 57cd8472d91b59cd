/*
 * Receives login and logout outcomes; login also carries a server or network message.
 */
package mobi.quadelia.account;

public interface LoginListener {
	public void login(boolean loggedIn, String msg);
	public void logout(boolean loggedOut);
}
