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

    // The game's static tables. Their text is not in the code, so the name tables hold empty
    // strings, sized by the largest index the code can read: a fixed count where the code shows
    // one, else a byte the server sends (type - 1 up to 126).

    /** Equip slot ids in the order of the equipment cells (BackPackWidget.toEquipIndex). */
    static final int[] equipSlotIds = { 4, 0, 5, 2, 1, 7, 8, 6, 3 };

    /** By item attribute type - 1. */
    static final String[] attributeNames = blank(Byte.MAX_VALUE);

    /** By requirement type - 1: 1 the level, 2 to 6 the five points (PlayerData.meetsRequirement). */
    static final String[] requirementNames = blank(6);

    /** By profession - 1: the five sects (MainCanvas.sectDescriptions), each the role's 五行. */
    static final String[] professionNames = blank(5);

    /** By pet quality - 1: five stars. */
    static final String[] qualityNames = blank(5);

    static final String[] gradeNames = blank(5);

    /** Pet name colours by quality - 1: colours the item texts use elsewhere (not the game's own). */
    static final int[] qualityColors = { 0x885b0f, 0x00c012, 0x0000ff, 0x9400d3, 0xff0000 };

    static final String[] growthNames = blank(Byte.MAX_VALUE);

    static final String[] growthTitles = blank(Byte.MAX_VALUE);

    static final String[] relationNames = blank(Byte.MAX_VALUE);

    /** Team list and invite labels, by the member's role byte - 1. */
    static final String[] roleNames = blank(Byte.MAX_VALUE);

    static final String[] ranks = blank(Byte.MAX_VALUE);

    /** By team option id (TeamPanel: 0 to 13). */
    static final String[] actionNames = blank(14);

    /** Login and registration errors by error code - 1 (codes 1 to 16). */
    static final String[] errorMessages = blank(16);

    /** Loading tips; categoryTips rows 1 to 3 are picked by MainCanvas.pickWaitTip. */
    static final String[] tips = { "" };

    static final String[][] categoryTips = { { "" }, { "" }, { "" }, { "" } };

    /**
     * Pet skill upgrade costs by skill level - 1 (levels 1 to 99; 100 is the cap). The figures are
     * not in the code: zero until they are known.
     */
    static final int[] skillCultivationCosts = new int[99];

    static final int[] skillDaoCosts = new int[99];

    static final int[] skillSilverCosts = new int[99];

    /** Pairs of (skill book item id, skill id). None is in the code. */
    static final int[] skillBookPairs = {};

    /**
     * Whether an attribute is of the basic kind, drawn green (others blue). Which types are is not
     * in the code: none until it is known.
     */
    static boolean isBasicAttribute(int type) {
        return false;
    }

    /**
     * Whether a crafting stone's attribute (item 615) is for weapons (red) or armour. Which types
     * are is not in the code: none until it is known.
     */
    static boolean isWeaponAttribute(int type) {
        return false;
    }

    private static String[] blank(int count) {
        String[] names = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = "";
        }
        return names;
    }
}
