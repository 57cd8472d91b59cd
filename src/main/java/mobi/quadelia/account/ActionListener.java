/*
 * A single callback that signals an action has finished, with no result value.
 */
package mobi.quadelia.account;

public interface ActionListener {
	public void onDone();
}
