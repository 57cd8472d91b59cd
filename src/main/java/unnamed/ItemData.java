package unnamed;

class ItemData {
    public int code;
    public byte kind;
    public int minValue;
    public int maxValue;
    public Item texture;
    public Pet info;

    /**
     * Only code is set here; the other fields keep their defaults, 0 or null.
     */
    ItemData(int itemId) {
        code = itemId;
    }
}
