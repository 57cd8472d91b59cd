package unnamed;

/**
 * Another player: on the map (created by PlayerManager from the player packets, with the look
 * that decides the sprites PlayerEntity draws) and in the role-select list (charId, name, level,
 * profession, experience, delete timer). Both come from the packets.
 */
public class CharSlot extends PlayerEntity {
    int armorId;
    int armorTier;
    int weaponEquipId;
    int weaponGrade;
    int wingId;
    int rideLevel;
    int weddingFlag;
    int weaponEffectType;
    int bodyShape;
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
    int deleteFlag;
    int deleteHoursLeft;
    int deleteState;
    long deleteTime;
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
    int hours;
    int hpMax;
    Widget iconWidget;
    int id;
    byte kind;
    boolean leftIcon;
    byte level;
    boolean loaded;
    boolean loading;
    boolean marked;
    byte mounted;
    int moveSpeed;
    short moveTarget;
    short moveX;
    byte moveY;
    int mpMax;
    boolean nameShown;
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
    int pose;
    byte profession;
    boolean queried;
    boolean red;
    boolean rightIcon;
    int roleId;
    int sectIndex;
    boolean sexFlag;
    byte state;
    byte teamFlag;
    int tier;
    String title;
    String titleText;
    boolean vip;
    byte vipLevel;
    byte weaponColor;
    short weaponId;
    byte weaponLevel;

    public void applyState(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9, int a10) {
        armorId = a0;
        armorTier = a3;
        weaponEquipId = a4;
        weaponGrade = a5;
        wingId = a6;
        rideLevel = a7;
        weddingFlag = a8;
        weaponEffectType = a9;
        bodyShape = a10;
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

    public boolean hasLeftIcon() {
        return leftIcon;
    }

    public boolean hasRightIcon() {
        return rightIcon;
    }

    public void init() {
        clear();
        active = true;
    }

    public boolean isMarked() {
        return marked;
    }

    public boolean isNameShown() {
        return nameShown;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isRed() {
        return red;
    }

    public void refreshLabel() {
        nameVisible = name != null && name.length() > 0;
    }

    public void setBuff(int a0, int a1, int a2, int a3) {
        buffId = a0;
        buffType = a1;
        buffValue = a2;
        buffLevel = a3;
    }

    public void setFrame(int a0, int a1) {
        frameType = a0;
        highlight = a1;
    }

    public void setMotion(int a0, int a1, int a2, int a3) {
        moveX = (short) a0;
        moveY = (byte) a1;
        moveTarget = (short) a2;
        direction = (byte) a3;
    }

    public void setStatus(int a0, int a1) {
        buffId = a0;
        buffType = a1;
    }

    public void startAnim(int a0, int a1) {
        setFrame(a0, a1);
        playing = true;
        animFrame = 0;
    }

    public void updateFrame() {
        animFrame = playing ? animFrame + 1 : 0;
    }

    public void updatePosition(int a0, int a1, int a2) {
        if (a0 == 1) {
            setPosition(a1, a2, direction);
        } else {
            moveToCell(a1, a2, direction);
        }
    }


    public CharSlot(GameEngine game, int playerId) {
        super(game, playerId, "");
    }

    public String getArmorSuffix() {
        return female ? "f" : "m";
    }

    public int getWeaponEffectType() {
        return weaponEffectType;
    }

    public int getRideLevel() {
        return rideLevel;
    }

    public int getBodyType() {
        return mounted;
    }

    public int getWeaponType() {
        return weaponId;
    }

    public int getArmorEquipId() {
        return armorId;
    }

    public int getArmorTier() {
        return armorTier;
    }

    public boolean isWedding() {
        return weddingFlag != 0;
    }

    public boolean hasWing() {
        return wingId != 0;
    }

    public int getArmorId() {
        return bodyId != 0 ? bodyId : armorId;
    }

    public int getWeaponEquipId() {
        return weaponEquipId != 0 ? weaponEquipId : weaponId;
    }

    public int getBodyShape() {
        return bodyShape != 0 ? bodyShape : profession;
    }

    public int getWeaponGrade() {
        return weaponGrade != 0 ? weaponGrade : weaponLevel;
    }
}
