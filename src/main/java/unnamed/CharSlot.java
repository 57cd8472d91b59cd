package unnamed;

/**
 * Another player: on the map (created by PlayerManager from the player packets, with the look
 * that decides the sprites PlayerEntity draws) and in the role-select list (charId, name, level,
 * profession, experience, delete timer). Both come from the packets.
 */
public class CharSlot extends PlayerEntity {
    int buffId;
    int buffType;
    int buffValue;
    int buffLevel;
    boolean active;
    int animFrame;
    byte bodyColor;
    short bodyId;
    boolean bottomIcon;
    short charId;
    int exp;
    boolean faceLeft;
    boolean forceNameTag;
    int frameType;
    int group;
    short hairId;
    boolean hasBadge;
    boolean hasIcon;
    short headId;
    int highlight;
    long hours;
    int hpMax;
    Widget iconWidget;
    byte level;
    boolean loaded;
    boolean loading;
    byte mounted;
    int moveSpeed;
    short moveTarget;
    short moveX;
    byte moveY;
    int mpMax;
    boolean nameVisible;
    boolean occupied;
    byte petColor;
    byte petLevel;
    String petName;
    short petSkin;
    byte pkState;
    boolean playing;
    short posX;
    short posY;
    byte profession;
    boolean queried;
    byte state;
    byte teamFlag;
    int tier;
    String title;
    boolean vip;
    byte vipLevel;
    byte weaponColor;
    short weaponId;
    byte weaponLevel;

    /**
     * The look update: a state (id, type, value, level), then the weapon (id, grade) and the
     * armour (id, tier), then three flags. The weapon and armour replace what the sprites are
     * loaded from.
     */
    public void applyState(int stateId, int stateType, int stateValue, int stateLevel, int weapon, int weaponGrade,
            int armor, int armorTier, int flag1, int flag2, int flag3) {
        buffId = stateId;
        buffType = stateType;
        buffValue = stateValue;
        buffLevel = stateLevel;
        weaponId = (short) weapon;
        weaponLevel = (byte) weaponGrade;
        bodyId = (short) armor;
        bodyColor = (byte) armorTier;
    }

    public void beginMove() {
        moveSteps = 0;
        resetMoves();
    }

    public void clear() {
        loaded = false;
        loading = false;
        queried = false;
        name = "";
        level = 0;
        charId = 0;
    }

    public boolean hasBottomIcon() {
        return bottomIcon;
    }

    /** The VIP icon. */
    public boolean hasLeftIcon() {
        return vip;
    }

    /** The team icon. */
    public boolean hasRightIcon() {
        return teamFlag != 0;
    }

    /** A slot just filled with a new role (its id and name already read): its look loads anew. */
    public void init() {
        loaded = false;
        loading = false;
        queried = false;
        active = true;
    }

    /** Riders stand taller, so their label goes higher. */
    public boolean isMarked() {
        return isRiding();
    }

    public boolean isNameShown() {
        return nameVisible;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** A player in PK state has a red name. */
    public boolean isRed() {
        return pkState != 0;
    }

    public void refreshLabel() {
        nameVisible = name != null && name.length() > 0;
    }

    public void setBuff(int id, int type, int value, int level) {
        buffId = id;
        buffType = type;
        buffValue = value;
        buffLevel = level;
    }

    public void setFrame(int type, int highlightValue) {
        frameType = type;
        highlight = highlightValue;
    }

    public void setMotion(int x, int y, int target, int dir) {
        moveX = (short) x;
        moveY = (byte) y;
        moveTarget = (short) target;
        direction = (byte) dir;
    }

    public void setStatus(int id, int type) {
        buffId = id;
        buffType = type;
    }

    public void startAnim(int type, int highlightValue) {
        setFrame(type, highlightValue);
        playing = true;
        animFrame = 0;
    }

    public void updateFrame() {
        animFrame = playing ? animFrame + 1 : 0;
    }

    public void updatePosition(int mode, int x, int y) {
        if (mode == 1) {
            setPosition(x, y, direction);
        } else {
            moveToCell(x, y, direction);
        }
    }


    public CharSlot(GameEngine game, int playerId) {
        super(game, playerId, "");
    }

    /** Armour above level 1 is drawn in the colour of its tier: "_b", "_g", "_y" or "_p". */
    public String getArmorSuffix() {
        return PlayerData.tierSuffix(getArmorTier());
    }

    public int getWeaponEffectType() {
        return weaponColor;
    }

    public int getRideLevel() {
        return mounted;
    }

    /** The type id of the ridden pet, 0 on foot. */
    public int getBodyType() {
        return isRiding() ? petId : 0;
    }

    public int getWeaponType() {
        return weaponId > 0 ? ItemManager.getInstance().getItem(weaponId).type : 0;
    }

    public int getArmorEquipId() {
        return bodyId;
    }

    public int getArmorTier() {
        return bodyColor;
    }

    public boolean isWedding() {
        return false;
    }

    public boolean hasWing() {
        return false;
    }

    public int getArmorId() {
        return bodyId;
    }

    public int getWeaponEquipId() {
        return weaponId;
    }

    public int getBodyShape() {
        return profession;
    }

    public int getWeaponGrade() {
        return weaponLevel;
    }
}
