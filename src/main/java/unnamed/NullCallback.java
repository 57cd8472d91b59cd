/*
 * Implements Callback without adding any members of its own.
 */
package unnamed;

public class NullCallback implements Callback {
}
