package unnamed;

/**
 * The local hero. Besides what PlayerEntity draws and moves, it keeps what the login and update
 * packets say: level, experience, hit points and mana, money, attributes, the bag (MAX_BAG slots,
 * of which (bagRows + 2) * 18 + bagExtCells are open), equipment, pets, skills, tasks, the flag
 * tables, team and guild, and the auto-fight and auto-seek settings.
 */
public class PlayerData extends PlayerEntity {
    static final int MAX_BAG = 200;
    static final int EQUIP_SLOTS = 16;
    static final int MAX_PETS = 8;
    static final int MAX_SKILLS = 40;
    static final int MAX_TASKS = 20;
    static final int MAX_FLAGS = 1024;
    Pet[] pets = new Pet[MAX_PETS];
    int petCount;
    Task[] tasks = new Task[MAX_TASKS];
    int taskCount;
    int[] skillIds = new int[MAX_SKILLS];
    int[] skillLevels = new int[MAX_SKILLS];
    int[] skillPointList = new int[MAX_SKILLS];
    int[] attrs = new int[5];
    int[] subAttrs = new int[8];
    int[] elementAttack = new int[8];
    int[] elementResistance = new int[8];
    int[] serviceTimes = new int[3];
    boolean[] titles = new boolean[MAX_FLAGS];
    AwardInfo[] markedPlaces = new AwardInfo[10];
    int markedCount;
    String guildName;
    int guildLevel;
    int lookFrame;
    int lookOrnament;
    int lookSize;
    int stateFlags;
    int titleId;
    String label;
    Object activeDialog;
    int coins;
    boolean hasGuide;
    boolean hasAutoTarget;
    int startMissionId;
    int[] startPos;
    boolean[] taskFlags = new boolean[MAX_FLAGS];
    int panelX;
    int repeatCount;
    boolean skillRowHeight;
    boolean closeButtonX;
    String account;
    int accountType;
    boolean actionDone;
    int agility;
    int attack;
    boolean autoFight;
    boolean[] autoFlags = new boolean[MAX_FLAGS];
    boolean autoMission;
    int autoRounds;
    int autoSeekCount;
    boolean autoSeeking;
    int avatarId;
    int bagBonusSlots;
    int bagExtCells;
    String bagExtInfo;
    int bagExtTime;
    int bagExtraRows;
    int bagOffset;
    int bagRows;
    int bankMoney;
    int base;
    int battlePetIndex;
    byte buffFlag1;
    byte buffFlag2;
    byte buffFlag3;
    int buffTime1;
    int buffTime2;
    int buffTime3;
    boolean canInteract;
    int charm;
    int chestTime;
    long chestTimeReceived;
    byte controlMode;
    int critical;
    int deathProtection;
    int defense;
    int dodgeRate;
    int effectId;
    Item[] equipment = new Item[EQUIP_SLOTS];
    int exp;
    int extraPoints;
    int extraValue;
    int faction;
    int fame;
    boolean[] flags = new boolean[MAX_FLAGS];
    int focusIndex;
    int followState;
    int freeAttributePoints;
    int freeElementPoints;
    int gold;
    boolean[] guideFlags = new boolean[MAX_FLAGS];
    int guild;
    int guildRank;
    int hair;
    boolean hasNamingRank;
    boolean hasPendingTask;
    Image headImage;
    int healing;
    int hitRate;
    int honor;
    int hp;
    int id;
    boolean inAction;
    int innerDefense;
    int innerPower;
    boolean isAutoMoving;
    Item[] itemList = new Item[MAX_BAG];
    int job;
    int karma;
    boolean[] keyFlags = new boolean[MAX_FLAGS];
    int kind;
    String[] labels = new String[6];
    int lastAction;
    boolean leftButtonEnabled = true;
    int level;
    int life;
    boolean loadDone;
    boolean loadReady;
    boolean locked;
    int luck;
    int magic;
    int mapId;
    int mapPart;
    boolean marked;
    int maxAttack;
    int maxExp;
    int maxHp;
    int maxInnerAttack;
    int maxMp;
    int minAttack;
    int minInnerAttack;
    int[] missionArgs;
    boolean[] missionDone = new boolean[MAX_FLAGS];
    boolean missionFlag;
    int missionId;
    boolean[] missionOpen = new boolean[MAX_FLAGS];
    boolean missionPursue;
    int missionState;
    int money;
    int moveSpeed;
    int mp;
    Widget nameIcon;
    boolean nameVisible = true;
    String[] names = new String[6];
    Widget namingIcon;
    byte namingRank;
    boolean online = true;
    int outerPower;
    Object pathTarget;
    boolean pendingEvent;
    Object pendingSlot;
    short pendingTaskId;
    int petCapacity;
    Image petHeadImage;
    int petIndex;
    boolean petPoints;
    int petStoreExtCells;
    int petStoreExtTime;
    int physicalDefense;
    boolean playerPoints;
    int posX;
    int posY;
    int power;
    int profession;
    int rank;
    boolean rightButtonEnabled = true;
    int roleId;
    Object roleInfo;
    String securityPassword;
    boolean seekAllowed = true;
    Object selectedRole;
    int serviceMode;
    boolean showIcon;
    boolean showName = true;
    int skillPoints;
    short[] slotStates = new short[MAX_BAG];
    int speed;
    int spirit;
    int stage;
    int status;
    int stepRange;
    int storeExtCells;
    int storeExtTime;
    int strength;
    int targetId;
    int teamFlag;
    boolean[] tipFlags = new boolean[MAX_FLAGS];
    String title;
    Item transform;
    int[] values = new int[6];
    int vipLevel;
    int wisdom;
    int x;
    int y;

    public void activatePet(int a0) {
        battlePetIndex = a0;
        petIndex = a0;
    }

    public int activePetIndex() {
        return battlePetIndex;
    }

    public void addEquip(int a0, Item a1, boolean a2) {
        if (a0 >= 0 && a0 < EQUIP_SLOTS) {
            equipment[a0] = a1;
            if (a2) {
                loadEquipment();
            }
        }
    }

    public int addTask(int a0, String a1) {
        for (int i = 0; i < taskCount; i++) {
            if (tasks[i].getId() == a0) {
                return i;
            }
        }
        if (taskCount >= MAX_TASKS) {
            return -1;
        }
        tasks[taskCount] = new Task(a0, a1);
        return taskCount++;
    }

    public void addTimer(int a0, long a1) {
        if (a0 == 1) {
            buffTime1 = (int) a1;
        } else if (a0 == 2) {
            buffTime2 = (int) a1;
        } else if (a0 == 3) {
            buffTime3 = (int) a1;
        }
    }

    public void addTitle(int a0) {
        if (a0 >= 0 && a0 < MAX_FLAGS) {
            titles[a0] = true;
        }
    }

    public void applyFlags(int a0) {
        teamFlag = a0;
    }

    /** Outside a team, or at its head. */
    public boolean canLead() {
        return chain == null || chain.members[0] == this;
    }

    public void clearEffect() {
        effectId = 0;
    }

    public void clearEntry(int a0) {
        if (a0 >= 0 && a0 < MAX_FLAGS) {
            missionOpen[a0] = false;
        }
    }

    public void clearFlag(int a0) {
        if (a0 >= 0 && a0 < MAX_FLAGS) {
            flags[a0] = false;
        }
    }

    public void clearTransform() {
        transform = null;
    }

    public Item findItem(int a0) {
        return getBagItem(a0);
    }

    public int findItemIndex(int a0) {
        return findItemSlot(a0);
    }

    public int findItemSlot(int a0) {
        for (int i = 0; i < MAX_BAG; i++) {
            if (itemList[i] != null && itemList[i].id == a0) {
                return i;
            }
        }
        return -1;
    }

    public String getAccount() {
        return account;
    }

    public int getAttack() {
        return attack;
    }

    public Item getBagItem(int a0) {
        return a0 >= 0 && a0 < MAX_BAG ? itemList[a0] : null;
    }

    public int getBattlePetIndex() {
        return battlePetIndex;
    }

    public int getCritRate() {
        return critical;
    }

    public Task getCurrentTask() {
        return taskCount > 0 ? tasks[0] : null;
    }

    public int getDefense() {
        return physicalDefense;
    }

    public int getDodgeRate() {
        return dodgeRate;
    }

    public int getEffectId() {
        return effectId;
    }

    public Item getEquip(int a0) {
        return a0 >= 0 && a0 < EQUIP_SLOTS ? equipment[a0] : null;
    }

    public Item getEquipItem(int a0) {
        return getEquip(a0);
    }

    public int getExp() {
        return exp;
    }

    /** Points to spend on attributes: stat 41 of the stat update. */
    public int getFreeAttributePoints() {
        return extraPoints;
    }

    /** Points to spend on elements: stat 42 of the stat update. */
    public int getFreeElementPoints() {
        return extraValue;
    }

    public int getHitRate() {
        return hitRate;
    }

    public int getHp() {
        return hp;
    }

    public Item getItem(int a0) {
        return getBagItem(a0);
    }

    public int getLevel() {
        return level;
    }

    public AwardInfo getMarkedPlace(int a0) {
        return a0 >= 0 && a0 < markedCount ? markedPlaces[a0] : null;
    }

    public int getMaxExp() {
        return maxExp;
    }

    public int getMaxHp() {
        return maxHp;
    }

    public int getMaxMp() {
        return maxMp;
    }

    public int getMp() {
        return mp;
    }

    public Object getPathTarget() {
        return pathTarget;
    }

    public Object getPendingSlot() {
        return pendingSlot;
    }

    public Pet getPet(int a0) {
        return a0 >= 0 && a0 < MAX_PETS ? pets[a0] : null;
    }

    public int getPetCapacity() {
        return petCapacity;
    }

    public int getPetCount() {
        return petCount;
    }

    public int getPetIndex() {
        return petIndex;
    }

    public int getPower() {
        return outerPower;
    }

    public String getSecurityPassword() {
        return securityPassword;
    }

    public Object getSelectedRole() {
        return selectedRole;
    }

    public int getSkillId(int a0) {
        return a0 >= 0 && a0 < MAX_SKILLS ? skillIds[a0] : 0;
    }

    public int getSkillMp(int a0) {
        return a0 >= 0 && a0 < MAX_SKILLS ? skillLevels[a0] : 0;
    }

    public int getSkillTarget(int a0) {
        return getSkillId(a0);
    }

    public int getSpeed() {
        return speed;
    }

    public Task getTask(int a0) {
        return a0 >= 0 && a0 < taskCount ? tasks[a0] : null;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public Item getTransform() {
        return transform;
    }

    /** The VIP icon. */
    public boolean hasBadge() {
        return vipLevel > 0;
    }

    /** The team icon. */
    public boolean hasIcon() {
        return chain != null;
    }

    public boolean hasPendingEvent() {
        return pendingEvent;
    }

    public boolean hasPetPoints() {
        for (int i = 0; i < MAX_PETS; i++) {
            if (pets[i] != null && pets[i].freePoints > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPlayerPoints() {
        return extraPoints > 0 || extraValue > 0;
    }

    public boolean hasTeam() {
        return chain != null;
    }

    public boolean isActionDone() {
        return actionDone;
    }

    /** Walking a step or a queued move. */
    public boolean isBusy() {
        return isMoving();
    }

    public boolean isInAction() {
        return inAction;
    }

    public boolean isInTeam() {
        return chain != null;
    }

    public boolean isLeftButtonEnabled() {
        return leftButtonEnabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isOnline() {
        return online;
    }

    public boolean isRightButtonEnabled() {
        return rightButtonEnabled;
    }

    public boolean isSeekAllowed() {
        return seekAllowed;
    }

    /** The hero follows a route on the map view. */
    public boolean isWalking() {
        return map != null && map.mapView != null && map.mapView.isBusy();
    }

    public void loadEquipment() {
        releaseBodySprites();
    }

    public void loadTitle() {
        nameVisible = title != null && title.length() > 0;
    }

    /** The view follows the hero unless it is hidden. */
    public boolean needsSync() {
        return !isHidden;
    }

    public int petCount() {
        return petCount;
    }

    public void refreshItem(int a0) {
        if (a0 >= 0 && a0 < MAX_BAG && itemList[a0] != null && itemList[a0].count <= 0) {
            itemList[a0] = null;
        }
    }

    public void refreshItems() {
        for (int i = 0; i < MAX_BAG; i++) {
            refreshItem(i);
        }
    }

    public void refreshPets() {
        petCount = 0;
        for (int i = 0; i < MAX_PETS; i++) {
            if (pets[i] != null) {
                petCount = i + 1;
            }
        }
    }

    public void removeEquip(int a0) {
        if (a0 >= 0 && a0 < EQUIP_SLOTS) {
            equipment[a0] = null;
        }
    }

    public void removeItem(int a0) {
        if (a0 >= 0 && a0 < MAX_BAG) {
            itemList[a0] = null;
            slotStates[a0] = 0;
        }
    }

    public void removePet(int a0) {
        if (a0 >= 0 && a0 < MAX_PETS) {
            for (int i = a0; i < MAX_PETS - 1; i++) {
                pets[i] = pets[i + 1];
            }
            pets[MAX_PETS - 1] = null;
            refreshPets();
        }
    }

    public void removeTitle(int a0) {
        if (a0 >= 0 && a0 < MAX_FLAGS) {
            titles[a0] = false;
        }
    }

    public void setAgility(int a0) {
        this.agility = a0;
    }

    public void setAttack(int a0) {
        this.attack = a0;
    }

    public void setAttr(int a0, int a1) {
        if (a0 >= 1 && a0 <= 5) {
            attrs[a0 - 1] = a1;
        }
    }

    public void setBagItem(int a0, Item a1) {
        if (a0 >= 0 && a0 < MAX_BAG) {
            itemList[a0] = a1;
        }
    }

    public void setBankMoney(int a0) {
        this.bankMoney = a0;
    }

    public void setBankServiceTime(int a0, int a1) {
        serviceTimes[1] = a1;
        serviceMode = a0;
    }

    public void setBase(int a0) {
        this.base = a0;
    }

    public void setCharm(int a0) {
        this.charm = a0;
    }

    public void setCritical(int a0) {
        this.critical = a0;
    }

    public void setDeathProtection(int a0) {
        this.deathProtection = a0;
    }

    public void setElementAttack(int a0, int a1) {
        if (a0 >= 0 && a0 < elementAttack.length) {
            elementAttack[a0] = a1;
        }
    }

    public void setElementResistance(int a0, int a1) {
        if (a0 >= 0 && a0 < elementResistance.length) {
            elementResistance[a0] = a1;
        }
    }

    public void setEntryPair(int a0, int a1) {
        if (a0 >= 0 && a0 < MAX_FLAGS) {
            missionOpen[a0] = true;
            missionDone[a0] = a1 != 0;
        }
    }

    public void setEquipLook(int a0, int a1, int a2) {
        lookFrame = a0;
        lookOrnament = a1;
        lookSize = a2;
    }

    public void setExtraPoints(int a0) {
        this.extraPoints = a0;
    }

    public void setExtraValue(int a0) {
        this.extraValue = a0;
    }

    public void setFaction(int a0) {
        this.faction = a0;
    }

    public void setFame(int a0) {
        this.fame = a0;
    }

    public void setFlag(int a0) {
        if (a0 >= 0 && a0 < MAX_FLAGS) {
            flags[a0] = true;
        }
    }

    public void setFlags(int a0) {
        this.stateFlags = a0;
    }

    public void setGold(int a0) {
        this.gold = a0;
    }

    public void setGuild(int a0) {
        this.guild = a0;
    }

    public void setGuild(int a0, String a1, int a2, int a3) {
        guild = a0;
        guildName = a1;
        guildRank = a2;
        guildLevel = a3;
    }

    public void setGuildRank(int a0) {
        this.guildRank = a0;
    }

    public void setHair(int a0) {
        this.hair = a0;
    }

    public void setHealing(int a0) {
        this.healing = a0;
    }

    public void setHitRate(int a0) {
        this.hitRate = a0;
    }

    public void setHonor(int a0) {
        this.honor = a0;
    }

    public void setHp(int a0) {
        this.hp = a0;
    }

    public void setInnerDefense(int a0) {
        this.innerDefense = a0;
    }

    public void setInnerPower(int a0) {
        this.innerPower = a0;
    }

    public void setItem(int a0, Item a1) {
        setBagItem(a0, a1);
    }

    public void setItem(int a0, int a1, int a2, int a3, int a4) {
        Item item = new Item(a1);
        item.count = (byte) a2;
        item.state = (byte) a3;
        item.value = a4;
        setBagItem(a0, item);
    }

    public void setItemName(int a0, String a1) {
        Item item = getBagItem(a0);
        if (item != null && item.template != null) {
            item.template.name = a1;
        }
    }

    public void setItemState(int a0, int a1) {
        if (a0 >= 0 && a0 < MAX_BAG) {
            slotStates[a0] = (short) a1;
            if (itemList[a0] != null) {
                itemList[a0].locked = a1 != 0;
            }
        }
    }

    public void setJob(int a0) {
        this.job = a0;
    }

    public void setKarma(int a0) {
        this.karma = a0;
    }


    public void setLevel(int a0) {
        this.level = a0;
    }

    public void setLife(int a0) {
        this.life = a0;
    }

    public void setLuck(int a0) {
        this.luck = a0;
    }

    public void setMagic(int a0) {
        this.magic = a0;
    }

    /** The map the hero is on, as the hero record sends it. */
    public void setMapFlag(int a0) {
        mapId = a0;
    }

    public void setMarked(boolean a0) {
        this.marked = a0;
    }

    public void setMaxAttack(int a0) {
        this.maxAttack = a0;
    }

    public void setMaxHp(int a0) {
        this.maxHp = a0;
    }

    public void setMaxInnerAttack(int a0) {
        this.maxInnerAttack = a0;
    }

    public void setMaxMp(int a0) {
        this.maxMp = a0;
    }

    public void setMinAttack(int a0) {
        this.minAttack = a0;
    }

    public void setMinInnerAttack(int a0) {
        this.minInnerAttack = a0;
    }

    public void setMoney(int a0) {
        this.money = a0;
    }

    public void setMp(int a0) {
        this.mp = a0;
    }

    public void setOuterPower(int a0) {
        this.outerPower = a0;
    }

    public void setPet(int a0, Pet a1) {
        if (a0 >= 0 && a0 < MAX_PETS) {
            pets[a0] = a1;
            refreshPets();
        }
    }

    public void setPetServiceTime(int a0, int a1) {
        serviceTimes[2] = a1;
        serviceMode = a0;
    }

    public void setPetStat(int a0, int a1) {
        Pet pet = getPet(a0);
        if (pet != null) {
            pet.state = (byte) a1;
        }
    }

    public void setPhysicalDefense(int a0) {
        this.physicalDefense = a0;
    }

    public void setPosX(int a0) {
        this.posX = a0;
    }

    public void setPosY(int a0) {
        this.posY = a0;
    }

    public void setRank(int a0) {
        this.rank = a0;
    }

    public void setSceneInfo(int a0, int a1, int a2, int a3) {
        mapId = a0;
        mapPart = a1;
        x = a2;
        y = a3;
    }

    public void setServiceMode(int a0) {
        this.serviceMode = a0;
    }

    public void setServiceTime(int a0, int a1) {
        serviceTimes[0] = a1;
        serviceMode = a0;
    }

    public void setSkillLevel(int a0, int a1) {
        if (a0 >= 0 && a0 < MAX_SKILLS) {
            skillLevels[a0] = a1;
        }
    }

    public void setSkillPoint(int a0, int a1) {
        if (a0 >= 0 && a0 < MAX_SKILLS) {
            skillPointList[a0] = a1;
        }
    }

    public void setSkillPoints(int a0) {
        this.skillPoints = a0;
    }

    public void setSlot(int a0, Item a1) {
        setBagItem(a0, a1);
    }

    public void setSpeed(int a0) {
        this.speed = a0;
    }

    public void setSpirit(int a0) {
        this.spirit = a0;
    }

    public void setStatus(int a0) {
        this.status = a0;
    }

    public void setStrength(int a0) {
        this.strength = a0;
    }

    public void setSub(int a0, int a1) {
        if (a0 >= 0 && a0 < subAttrs.length) {
            subAttrs[a0] = a1;
        }
    }

    public void setTitle(int a0) {
        this.titleId = a0;
    }

    public void setTitleText(String a0) {
        this.title = a0;
    }

    public void setVipLevel(int a0) {
        this.vipLevel = a0;
    }

    public void setWisdom(int a0) {
        this.wisdom = a0;
    }

    public int skillCount() {
        int n = 0;
        while (n < MAX_SKILLS && skillIds[n] != 0) {
            n++;
        }
        return n;
    }

    public void stopWalking() {
        if (map != null && map.mapView != null) {
            map.mapView.clear();
        }
        isAutoMoving = false;
    }

    public void toggleItemFlag(int a0) {
        if (a0 >= 0 && a0 < MAX_FLAGS) {
            autoFlags[a0] = !autoFlags[a0];
        }
    }

    public void updateItem(int a0) {
        refreshItem(a0);
    }

    /** Adds delta to the money (0 only refreshes). */
    public void updateMoney(int delta) {
        money += delta;
    }

    public void updatePosition(int a0, int a1, int a2) {
        if (a0 == 1) {
            setPosition(a1, a2, direction);
        } else {
            moveToCell(a1, a2, direction);
        }
    }


    public void setLabel(String text) {
        label = text;
    }

    /** The chest countdown (chestTime minutes from chestTimeReceived) has run out. */
    public boolean isChestReady() {
        return chestTime != 0 && System.currentTimeMillis() - chestTimeReceived >= chestTime * 60000L;
    }

    public Object getActiveDialog() {
        return activeDialog;
    }

    public String getSecurityCode() {
        return securityPassword;
    }

    /**
     * Equipment requirement: type 1 is a level, types 2 to 6 the five attributes; the hero meets
     * it with at least that value.
     */
    public boolean meetsRequirement(int type, int value) {
        if (type == 1) {
            return level >= value;
        }
        if (type >= 2 && type <= 6) {
            return attrs[type - 2] >= value;
        }
        return true;
    }

    /** A lost battle ends auto-fight. */
    public void onBattleEnd() {
        autoFight = false;
        autoRounds = 0;
    }

    public void refreshBag() {
        refreshItems();
    }

    public void registerName(String accountName) {
        account = accountName;
    }

    /** The map view the hero is on, where way-point markers can be shown; null off the map. */
    public Object showInventory() {
        return map == null ? null : map.mapView;
    }

    /** The hero as on the map, for the bag and info panels. */
    public void drawAvatar(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    public void drawPlayer(Graphics g, int x, int y) {
        draw(g, x, y);
    }

    /** Name, with the title above it, centred on x. */
    public void drawName(Graphics g, int x, int y) {
        g.setColor(0xffffff);
        g.drawString(name, x, y, 17);
        if (title != null && title.length() > 0) {
            g.setColor(0xffff00);
            g.drawString(title, x, y - Tools.fontHeight(), 17);
        }
    }

    public PlayerData(GameEngine game, int playerId, String name) {
        super(game, playerId, name);
    }

    public boolean hasMarkedPlaces() {
        return markedCount > 0;
    }

    /** Free bag slots left, counting only the open ones. */
    public boolean isBagFull() {
        int open = (bagRows + 2) * 18 + bagExtCells;
        if (open > MAX_BAG) {
            open = MAX_BAG;
        }
        for (int i = 0; i < open; i++) {
            if (itemList[i] == null) {
                return false;
            }
        }
        return true;
    }

    /** "_b", "_g", "_y" or "_p" for armour tiers 1 to 4 and above; "_n" below. */
    static String tierSuffix(int tier) {
        return tier <= 0 ? "_n" : tier == 1 ? "_b" : tier == 2 ? "_g" : tier == 3 ? "_y" : "_p";
    }

    /** The first equipped item whose template type is in [from, to], or null. */
    private Item equipped(int from, int to) {
        for (int i = 0; i < EQUIP_SLOTS; i++) {
            Item item = equipment[i];
            if (item != null && item.template != null && item.template.type >= from && item.template.type <= to) {
                return item;
            }
        }
        return null;
    }

    /** The weapon: types below 6 carry attack power. */
    private Item weapon() {
        return equipped(0, 5);
    }

    /** The body armour: type 6, the first of the defence types. */
    private Item armor() {
        return equipped(6, 6);
    }

    public String getArmorSuffix() {
        return tierSuffix(getArmorTier());
    }

    public int getWeaponEffectType() {
        Item weapon = weapon();
        return weapon == null ? 0 : weapon.grade;
    }

    public int getRideLevel() {
        return isRiding() ? rideArmorLevel : 0;
    }

    /** The type id of the ridden pet, 0 on foot. */
    public int getBodyType() {
        return isRiding() ? petId : 0;
    }

    public int getWeaponType() {
        Item weapon = weapon();
        return weapon == null ? 0 : weapon.template.type;
    }

    public int getArmorEquipId() {
        Item armor = armor();
        return armor == null ? 0 : armor.id;
    }

    public int getArmorTier() {
        Item armor = armor();
        return armor == null ? 0 : armor.grade;
    }

    public boolean isWedding() {
        return false;
    }

    public boolean hasWing() {
        return false;
    }

    public int getArmorId() {
        return getArmorEquipId();
    }

    public int getWeaponEquipId() {
        Item weapon = weapon();
        return weapon == null ? 0 : weapon.id;
    }

    public int getBodyShape() {
        return profession;
    }

    /** The weapon's refine level; +7 and +15 make it glow. */
    public int getWeaponGrade() {
        Item weapon = weapon();
        return weapon == null ? 0 : weapon.refineLevel;
    }
}
