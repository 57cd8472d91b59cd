/*
 * Adds nothing to ListItemRenderer; it only gives the same callbacks another name.
 */
package unnamed;

public interface MenuHandler extends ListItemRenderer {
}
