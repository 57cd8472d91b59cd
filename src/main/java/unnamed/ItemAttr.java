package unnamed;

/**
 * One attribute of an item as the item packets send it: the attribute type (1-based index into
 * the attribute name table) and its amount.
 */
class ItemAttr {
    int type;
    int value;

    ItemAttr(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
