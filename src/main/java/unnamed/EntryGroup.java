/*
 * Holds a labelled group's attributes and a growable array of GroupEntry items that add fills.
 */
package unnamed;

public class EntryGroup {
	String label;
	byte rank;
	byte grade;
	byte tier;
	byte quality;
	boolean hidden;
	boolean locked;
	public GroupEntry[] items;
	public int count;
	private int capacity;
	public boolean modified = false;

	/** 增加元素 */
	public void add(GroupEntry item) {
		if (items == null) {
			items = new GroupEntry[10];
			count = 0;
			capacity = 10;
		}
		// When full, the array grows by ten and existing entries are copied, e.g. the eleventh add
		// moves ten entries into a 20-slot array.
		if (count == capacity) {
			GroupEntry[] tmp = new GroupEntry[capacity + 10];
			capacity += 10;
			for (int i = 0; i < count; i++) {
				tmp[i] = items[i];
			}
			items = null;
			items = tmp;
		}
		items[count++] = item;
	}
}
