package unnamed;

/**
 * One item's fields, tied to the inventory fixed at construction.
 */
class ItemData2 {

	ItemData2(Inventory inventory) {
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
