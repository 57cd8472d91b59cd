/*
 * Delivers a single text value once it is available.
 */
package mobi.quadelia.account;

public interface TextListener {
	public void onText(String text);
}
