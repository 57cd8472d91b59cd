package unnamed;

/**
 * An item the hero or someone else owns: the template (ItemDef, by id) plus what the item
 * packets say about this one (GameEngine.parseItem and the bag, shop, chest and equipment
 * readers). Types below 10 are equipment, 10-12 ornaments, 13 books, 14 and 16 potions, 15 and
 * 17 money-like items, 22 treasure. count is the stack size; locked items cannot be used or sold.
 */
public class Item {
    /** Attribute slots an item can carry. */
    static final int MAX_ATTRS = 16;
    int id;
    int itemId;
    ItemDef template;
    int type;
    int kind;
    byte grade;
    short level;
    int tier;
    int durability;
    byte refineLevel;
    byte count;
    byte quantity;
    byte slotCount;
    short price;
    int value;
    boolean bound;
    boolean locked;
    boolean opened;
    boolean loaded;
    byte state;
    int flags;
    int bonusFlags;
    short power;
    short minPower;
    short maxPower;
    int attack;
    short defense;
    short speed;
    int hp;
    int mana;
    int hpBonus;
    int mpBonus;
    int attackBonus;
    int defenseBonus;
    int speedBonus;
    int requirementType;
    int requirementValue;
    int setLevel;
    String description;
    String ownerName;
    String partnerName;
    String suffix;
    ItemAttr[] attributes;
    ItemAttr[] immortalAttributes;
    ItemAttr[] bonusAttrs;
    int attributeCount;
    byte attrCount;
    byte primaryCount;
    byte secondaryCount;
    byte tertiaryCount;
    byte greenSlots;
    byte blueSlots;
    int emeraldSlots;
    int aquamarineSlots;
    Image icon;
    Image image;
    TextFormat descText;
    TextFormat textFormat;
    Object cache;
    Item fairy;

    public Item(int id) {
        this.id = id;
        this.itemId = id;
        this.template = ItemManager.getInstance().getItem(id);
    }

    public int getId() {
        return id;
    }

    public int getItemId() {
        return itemId;
    }

    public int getGoodsId() {
        return id;
    }

    public int getTemplateId() {
        return id;
    }

    public void clearAttributes() {
        attributes = null;
        attributeCount = 0;
        attrCount = 0;
    }

    /** Appends one attribute; past MAX_ATTRS further ones are dropped. */
    public void addAttribute(int type, int amount) {
        if (attributes == null) {
            attributes = new ItemAttr[MAX_ATTRS];
        }
        if (attributeCount >= MAX_ATTRS) {
            return;
        }
        attributes[attributeCount++] = new ItemAttr(type, amount);
        attrCount = (byte) attributeCount;
    }

    public boolean hasAttrs() {
        return attributeCount > 0;
    }

    /**
     * Socket index of socketCount: the gem type (1 green, 2 blue, 3 emerald, 4 aquamarine) is
     * counted; the counts start again with index 0.
     */
    public void setSocket(int socketCount, int index, int gemType, int gemValue) {
        if (index == 0) {
            greenSlots = 0;
            blueSlots = 0;
            emeraldSlots = 0;
            aquamarineSlots = 0;
        }
        switch (gemType) {
        case 1:
            greenSlots++;
            break;
        case 2:
            blueSlots++;
            break;
        case 3:
            emeraldSlots++;
            break;
        case 4:
            aquamarineSlots++;
            break;
        }
    }

    /** The detail packet has arrived when the template is defined by the server. */
    public boolean isDetailLoaded() {
        return template != null && (template.loaded || template.defined);
    }

    public boolean isQueried() {
        return loaded;
    }

    public boolean isAvailable() {
        return !locked;
    }

    /** Potions (types 14 and 16). */
    public boolean isRecovery() {
        return template != null && (template.type == 14 || template.type == 16);
    }

    public boolean isHealthItem() {
        return hpBonus > 0;
    }

    public boolean isHpItem() {
        return hpBonus > 0;
    }

    /** Bound items are special: they cannot be traded. */
    public boolean isSpecial() {
        return bound;
    }

    /** Treasure (type 22) that has not been opened yet. */
    public boolean canOpen() {
        return template != null && template.type == 22 && !opened;
    }

    /** Equipment refined above 0 shows its glow. */
    public boolean hasAnimation() {
        return refineLevel > 0;
    }

    /** Sets the colour of the item's grade and returns the prefix drawn before its name. */
    public String getPrefix(Graphics g) {
        g.setColor(grade > 0 ? 0x00a0ff : 0);
        return "";
    }

    /** Sets the colour of the item's grade for the text drawn next. */
    public void draw(Graphics g) {
        getPrefix(g);
    }

    /** Lays out the description for the given width. */
    public void buildDescription(int width) {
        descText = new TextFormat(description == null ? (template == null || template.description == null ? "" : template.description) : description, width);
    }

    public void buildText(int width) {
        buildDescription(width);
        textFormat = descText;
    }

    public void initFormat(int width) {
        buildText(width);
    }
}
