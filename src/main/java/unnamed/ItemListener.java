package unnamed;

/**
 * Told when the user changes an item of a form.
 */
public interface ItemListener {
	void onItemChanged(FormItem item);
}
