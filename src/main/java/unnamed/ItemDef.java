package unnamed;

/**
 * An item template: what every item with this id shares. ItemManager loads the table from
 * /res/dat/item.dat (id, kind, level, a flag byte that marks women's equipment, name, and the
 * picture id in value); an id that is not there is created empty and requested from the server,
 * whose reply (recvItemDef) fills type, sub type, name and price and marks it defined. The
 * description arrives separately and sets needsRebuild, so texts built from it are redone.
 */
public class ItemDef {
    int id;
    String name;
    byte kind;
    int level;
    boolean female;
    short value;
    boolean loaded;
    byte type;
    byte subType;
    boolean stackable;
    short price;
    boolean defined;
    String description;
    boolean needsRebuild;
    boolean dynamicDesc;
    boolean isNew;

    public ItemDef() {
    }

    public ItemDef(int id) {
        this.id = id;
    }

    /** True once the table or the server has given this template its values. */
    public boolean isLoaded() {
        return loaded || defined;
    }
}
