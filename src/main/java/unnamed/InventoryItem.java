/*
 * Plain holder for one inventory entry's data, tied for its lifetime to the Inventory given at
 * construction.
 */
package unnamed;

class InventoryItem {

	InventoryItem(Inventory inventory) {
		this.inventory = inventory;
	}

	int itemId;

	String itemName;

	String itemDesc;

	int price;

	int count;

	int level;

	String iconName;

	final Inventory inventory;
}
