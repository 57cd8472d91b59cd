/*
 * Keeps the local hero's state in fixed-size arrays and plain fields that packet handlers write
 * through setters and panels read back through getters. Each indexed setter and getter checks its
 * index against the array's bound: out-of-range writes are ignored and out-of-range reads give 0
 * or null, so a stray packet value never throws. The pet array stays packed: removePet shifts
 * later pets down and moves the two active indices with them, and refreshPets recomputes petCount
 * after every change. Weapon and armour looks are worked out on demand by scanning the equipment
 * slots for the first item whose template type falls in a range, so they follow whatever addEquip
 * last stored. Team, movement and walking queries read PlayerEntity state (chain, map, isMoving).
 */
package unnamed;

/**
 * The local hero. Besides what PlayerEntity draws and moves, it keeps what the login and update
 * packets say: level, experience, hit points and mana, money, attributes, the bag (MAX_BAG slots,
 * of which (bagRows + 2) * 18 + bagExtCells are open), equipment, pets, skills, tasks, the flag
 * tables, team and guild, and the auto-fight and auto-seek settings.
 */
public class PlayerData extends PlayerEntity {
    /**
     * Bound of itemList and slotStates; isBagFull clamps its open-cell count to it, so open cells
     * past this number are never scanned.
     */
    static final int MAX_BAG = 200;
    static final int EQUIP_SLOTS = 16;
    static final int MAX_PETS = 8;
    /**
     * Shared length of the three parallel skill arrays: index i in skillIds, skillLevels and
     * skillPointList describes the same skill.
     */
    static final int MAX_SKILLS = 40;
    static final int MAX_TASKS = 20;
    /**
     * Length of every boolean flag table here (titles, taskFlags, flags, missionOpen, missionDone,
     * autoFlags, guideFlags, tipFlags); their setters ignore ids outside 0 to 1023.
     */
    static final int MAX_FLAGS = 1024;
    Pet[] pets = new Pet[MAX_PETS];
    /**
     * Not a count of non-null pets but one past the highest filled index, as refreshPets computes
     * it: pets only at 0 and 3 give 4.
     */
    int petCount;
    Task[] tasks = new Task[MAX_TASKS];
    /**
     * Tasks occupy indices 0 to taskCount-1 in the order addTask appended them.
     */
    int taskCount;
    /**
     * skillCount stops at the first 0 here, so a 0 id ends the list even when later indices still
     * hold ids.
     */
    int[] skillIds = new int[MAX_SKILLS];
    int[] skillLevels = new int[MAX_SKILLS];
    int[] skillPointList = new int[MAX_SKILLS];
    /**
     * The five attributes, attribute n stored at n-1 by setAttr; meetsRequirement reads
     * requirement types 2 to 6 as indices 0 to 4.
     */
    int[] attrs = new int[5];
    int[] subAttrs = new int[8];
    int[] elementAttack = new int[8];
    int[] elementResistance = new int[8];
    boolean[] titles = new boolean[MAX_FLAGS];
    AwardInfo[] markedPlaces = new AwardInfo[10];
    /**
     * getMarkedPlace returns only entries below this count.
     */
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
    /**
     * The bag's open cells are (bagRows + 2) * 18 + bagExtCells, as isBagFull computes them.
     */
    int bagBonusSlots;
    int bagExtCells;
    String bagExtInfo;
    int bagExtTime;
    int bagExtraRows;
    int bagOffset;
    int bagRows;
    int bankMoney;
    int base;
    /**
     * Set together with petIndex by activatePet and shifted down with it by removePet when an
     * earlier pet is removed.
     */
    int battlePetIndex;
    byte buffFlag1;
    byte buffFlag2;
    byte buffFlag3;
    int buffTime1;
    int buffTime2;
    int buffTime3;
    int charm;
    int chestTime;
    /**
     * Wall-clock milliseconds from System.currentTimeMillis, paired with chestTime in minutes by
     * isChestReady.
     */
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
    int kind;
    String[] labels = new String[6];
    int lastAction;
    boolean leftButtonEnabled = true;
    int level;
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
    /**
     * Read together with missionOpen: setEntryPair sets both, clearEntry clears only the open
     * flag.
     */
    boolean[] missionDone = new boolean[MAX_FLAGS];
    boolean missionFlag;
    int missionId;
    boolean[] missionOpen = new boolean[MAX_FLAGS];
    boolean missionPursue;
    int missionState;
    int money;
    /** Pixels a frame the hero walks along a route (GameEngine.stepAlongRoute); no hero record carries it. */
    int moveSpeed = 8;
    int mp;
    Widget nameIcon;
    boolean nameVisible = true;
    String[] names = new String[6];
    Widget namingIcon;
    byte namingRank;
    boolean online = true;
    int outerPower;
    Object pathTarget;
    Object pendingSlot;
    short pendingTaskId;
    int petCapacity;
    Image petHeadImage;
    /**
     * -1 until activatePet stores an index.
     */
    int petIndex = -1;
    int petStoreExtCells;
    int petStoreExtTime;
    int physicalDefense;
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
    /**
     * Parallel to itemList: setItemState writes the state here and mirrors it onto the item's
     * locked flag, and removeItem resets it to 0.
     */
    short[] slotStates = new short[MAX_BAG];
    int speed;
    int spirit;
    int stage;
    int status;
    int stepRange;
    int storeExtCells;
    int storeExtTime;
    int strength;
    int teamFlag;
    boolean[] tipFlags = new boolean[MAX_FLAGS];
    String title;
    Item transform;
    int[] values = new int[6];
    int vipLevel;
    int wisdom;
    int x;
    int y;

    /**
     * Makes the same pet both the battle pet and the selected pet; the index is stored as given,
     * and getPet returns null for one outside 0 to 7.
     */
    public void activatePet(int index) {
        battlePetIndex = index;
        petIndex = index;
    }

    public int activePetIndex() {
        return battlePetIndex;
    }

    /**
     * A slot outside 0 to 15 is ignored; with reload set, loadEquipment releases the body sprites,
     * so the look built from the equipment is redrawn.
     */
    public void addEquip(int slot, Item item, boolean reload) {
        if (slot >= 0 && slot < EQUIP_SLOTS) {
            equipment[slot] = item;
            if (reload) {
                loadEquipment();
            }
        }
    }

    /**
     * Deduplicates by id: an id already present returns its index unchanged (the name is not
     * updated), a full list returns -1, otherwise the task is appended. With ids 5 and 7 held,
     * addTask(7, ...) gives 1 and addTask(9, ...) gives 2 and makes taskCount 3.
     */
    public int addTask(int id, String name) {
        for (int i = 0; i < taskCount; i++) {
            if (tasks[i].getId() == id) {
                return i;
            }
        }
        if (taskCount >= MAX_TASKS) {
            return -1;
        }
        tasks[taskCount] = new Task(id, name);
        return taskCount++;
    }

    /**
     * Only timers 1 to 3 exist, and other numbers are ignored; the long is cast to int, so it
     * keeps only the low 32 bits.
     */
    public void addTimer(int which, long time) {
        if (which == 1) {
            buffTime1 = (int) time;
        } else if (which == 2) {
            buffTime2 = (int) time;
        } else if (which == 3) {
            buffTime3 = (int) time;
        }
    }

    public void addTitle(int id) {
        if (id >= 0 && id < MAX_FLAGS) {
            titles[id] = true;
        }
    }

    /**
     * Writes teamFlag, which is separate from setFlags (stateFlags) and setFlag (the flag table).
     */
    public void applyFlags(int value) {
        teamFlag = value;
    }

    /** Outside a team, or at its head. */
    public boolean canLead() {
        return chain == null || chain.members[0] == this;
    }

    public void clearEffect() {
        effectId = 0;
    }

    /**
     * Clears only the open flag; missionDone keeps its last value until setEntryPair writes it
     * again.
     */
    public void clearEntry(int key) {
        if (key >= 0 && key < MAX_FLAGS) {
            missionOpen[key] = false;
        }
    }

    public void clearFlag(int id) {
        if (id >= 0 && id < MAX_FLAGS) {
            flags[id] = false;
        }
    }

    public void clearTransform() {
        transform = null;
    }

    public Item findItem(int slot) {
        return getBagItem(slot);
    }

    public int findItemIndex(int id) {
        return findItemSlot(id);
    }

    /**
     * Scans all MAX_BAG slots, including those beyond the open cells, and returns the first slot
     * holding that id, or -1 if none does.
     */
    public int findItemSlot(int id) {
        for (int i = 0; i < MAX_BAG; i++) {
            if (itemList[i] != null && itemList[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    /** The account registerName set, or else the one the game signed in with (the game center's user id in its channel). */
    public String getAccount() {
        return account != null ? account : MainCanvas.altWorldMode ? MainCanvas.joy7UserId : MainCanvas.getInstance().userName;
    }

    public int getAttack() {
        return attack;
    }

    public Item getBagItem(int slot) {
        return slot >= 0 && slot < MAX_BAG ? itemList[slot] : null;
    }

    public int getBattlePetIndex() {
        return battlePetIndex;
    }

    public int getCritRate() {
        return critical;
    }

    public Task getCurrentTask() {
        // The first-added task, since addTask only appends and only removal code could reorder the
        // list.
        return taskCount > 0 ? tasks[0] : null;
    }

    public int getDefense() {
        // Reads physicalDefense, which setPhysicalDefense writes, not the defense field.
        return physicalDefense;
    }

    public int getDodgeRate() {
        return dodgeRate;
    }

    public int getEffectId() {
        return effectId;
    }

    public Item getEquip(int slot) {
        return slot >= 0 && slot < EQUIP_SLOTS ? equipment[slot] : null;
    }

    public Item getEquipItem(int slot) {
        return getEquip(slot);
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

    public Item getItem(int slot) {
        return getBagItem(slot);
    }

    public int getLevel() {
        return level;
    }

    public AwardInfo getMarkedPlace(int index) {
        return index >= 0 && index < markedCount ? markedPlaces[index] : null;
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

    public Pet getPet(int index) {
        return index >= 0 && index < MAX_PETS ? pets[index] : null;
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
        // Reads outerPower, the value setOuterPower writes.
        return outerPower;
    }

    public String getSecurityPassword() {
        return securityPassword;
    }

    public Object getSelectedRole() {
        return selectedRole;
    }

    public int getSkillId(int index) {
        return index >= 0 && index < MAX_SKILLS ? skillIds[index] : 0;
    }

    /**
     * Mana cost and number of targets of a skill. No packet or data file this client reads
     * carries them, so they are 0 (no cost, no fixed target count), as for pets.
     */
    public int getSkillMp(int index) {
        return 0;
    }

    public int getSkillTarget(int index) {
        return 0;
    }

    public int getSpeed() {
        return speed;
    }

    public Task getTask(int index) {
        return index >= 0 && index < taskCount ? tasks[index] : null;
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

    /** A step is under way (its second half or its end lands on the next frames): no new move starts. */
    public boolean hasPendingEvent() {
        return isMoving();
    }

    public boolean hasPetPoints() {
        for (int i = 0; i < MAX_PETS; i++) {
            // True as soon as any held pet has a free point to spend.
            if (pets[i] != null && pets[i].freePoints > 0) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPlayerPoints() {
        // True when either pool, attribute points or element points, has something to spend.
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

    /**
     * The title text comes with setTitleText; without one the hero has none, kept as "" so the
     * label does not ask again every frame.
     */
    public void loadTitle() {
        if (title == null) {
            title = "";
        }
    }

    /** The view follows the hero unless it is hidden. */
    public boolean needsSync() {
        return !isHidden;
    }

    public int petCount() {
        return petCount;
    }

    public void refreshItem(int slot) {
        // Empties a slot whose item count has fallen to 0 or below; empty slots and out-of-range
        // slots are left alone.
        if (slot >= 0 && slot < MAX_BAG && itemList[slot] != null && itemList[slot].count <= 0) {
            itemList[slot] = null;
        }
    }

    public void refreshItems() {
        for (int i = 0; i < MAX_BAG; i++) {
            refreshItem(i);
        }
    }

    public void refreshPets() {
        // Walks every slot so that gaps left by setPet still count: pets at 0, 1 and 5 give
        // petCount 6.
        petCount = 0;
        for (int i = 0; i < MAX_PETS; i++) {
            if (pets[i] != null) {
                petCount = i + 1;
            }
        }
    }

    public void removeEquip(int slot) {
        if (slot >= 0 && slot < EQUIP_SLOTS) {
            equipment[slot] = null;
        }
    }

    public void removeItem(int slot) {
        if (slot >= 0 && slot < MAX_BAG) {
            itemList[slot] = null;
            slotStates[slot] = 0;
        }
    }

    /**
     * Closes the gap and keeps both active indices on the same pets. With A, B, C at 0 to 2 and
     * battlePetIndex 2, removing 1 leaves A, C, moves battlePetIndex to 1 and makes petCount 2. If
     * the removed pet was the active one, its index does not change, so it now names the pet that
     * moved into that slot.
     */
    public void removePet(int index) {
        if (index >= 0 && index < MAX_PETS) {
            for (int i = index; i < MAX_PETS - 1; i++) {
                pets[i] = pets[i + 1];
            }
            pets[MAX_PETS - 1] = null;
            if (battlePetIndex > index) {
                battlePetIndex--;
            }
            if (petIndex > index) {
                petIndex--;
            }
            refreshPets();
        }
    }

    public void removeTitle(int id) {
        if (id >= 0 && id < MAX_FLAGS) {
            titles[id] = false;
        }
    }

    public void setAgility(int value) {
        this.agility = value;
    }

    public void setAttack(int value) {
        this.attack = value;
    }

    /**
     * Attribute 1 to 5 goes to attrs[attr-1]; other numbers are ignored.
     */
    public void setAttr(int attr, int value) {
        if (attr >= 1 && attr <= 5) {
            attrs[attr - 1] = value;
        }
    }

    public void setBagItem(int slot, Item item) {
        if (slot >= 0 && slot < MAX_BAG) {
            itemList[slot] = item;
        }
    }

    public void setBankMoney(int value) {
        this.bankMoney = value;
    }

    /** The rented store cells (138, family 2): how many and the seconds they last. */
    public void setBankServiceTime(int type, int time) {
        storeExtCells = type;
        storeExtTime = time;
    }

    public void setBase(int value) {
        this.base = value;
    }

    public void setCharm(int value) {
        this.charm = value;
    }

    public void setCritical(int value) {
        this.critical = value;
    }

    public void setDeathProtection(int value) {
        this.deathProtection = value;
    }

    public void setElementAttack(int element, int value) {
        if (element >= 0 && element < elementAttack.length) {
            elementAttack[element] = value;
        }
    }

    public void setElementResistance(int element, int value) {
        if (element >= 0 && element < elementResistance.length) {
            elementResistance[element] = value;
        }
    }

    /**
     * Marks the entry as open and records it as done for any non-zero value, not done for 0.
     */
    public void setEntryPair(int key, int value) {
        if (key >= 0 && key < MAX_FLAGS) {
            missionOpen[key] = true;
            missionDone[key] = value != 0;
        }
    }

    public void setEquipLook(int frame, int ornament, int size) {
        lookFrame = frame;
        lookOrnament = ornament;
        lookSize = size;
    }

    public void setExtraPoints(int value) {
        this.extraPoints = value;
    }

    public void setExtraValue(int value) {
        this.extraValue = value;
    }

    public void setFaction(int value) {
        this.faction = value;
    }

    public void setFame(int value) {
        this.fame = value;
    }

    public void setFlag(int value) {
        if (value >= 0 && value < MAX_FLAGS) {
            flags[value] = true;
        }
    }

    public void setFlags(int value) {
        this.stateFlags = value;
    }

    public void setGold(int value) {
        this.gold = value;
    }

    public void setGuild(int value) {
        this.guild = value;
    }

    /**
     * Sets the whole guild block at once, unlike the single-value setGuild and setGuildRank.
     */
    public void setGuild(int id, String name, int rank, int level) {
        guild = id;
        guildName = name;
        guildRank = rank;
        guildLevel = level;
    }

    public void setGuildRank(int value) {
        this.guildRank = value;
    }

    public void setHair(int value) {
        this.hair = value;
    }

    public void setHealing(int value) {
        this.healing = value;
    }

    public void setHitRate(int value) {
        this.hitRate = value;
    }

    public void setHonor(int value) {
        this.honor = value;
    }

    public void setHp(int value) {
        this.hp = value;
    }

    public void setInnerDefense(int value) {
        this.innerDefense = value;
    }

    public void setInnerPower(int value) {
        this.innerPower = value;
    }

    public void setItem(int slot, Item item) {
        setBagItem(slot, item);
    }

    /**
     * Builds a new Item for the slot, replacing whatever the slot held; count and state are
     * narrowed to bytes.
     */
    public void setItem(int slot, int id, int count, int state, int value) {
        Item item = new Item(id);
        item.count = (byte) count;
        item.state = (byte) state;
        item.value = value;
        setBagItem(slot, item);
    }

    public void setItemName(int slot, String name) {
        Item item = getBagItem(slot);
        // Renames the template the item points to, so any other item referencing that same
        // template object shows the new name too.
        if (item != null && item.template != null) {
            item.template.name = name;
        }
    }

    /**
     * State 0 unlocks the item in the slot and any other value locks it; the state is kept even
     * when the slot is empty.
     */
    public void setItemState(int slot, int state) {
        if (slot >= 0 && slot < MAX_BAG) {
            slotStates[slot] = (short) state;
            if (itemList[slot] != null) {
                itemList[slot].locked = state != 0;
            }
        }
    }

    public void setJob(int value) {
        this.job = value;
    }

    public void setKarma(int value) {
        this.karma = value;
    }


    public void setLevel(int value) {
        this.level = value;
    }

    /** The level, as the hero record sends it (readPlayer's local is named level). */
    public void setLife(int value) {
        this.level = value;
    }

    public void setLuck(int value) {
        this.luck = value;
    }

    public void setMagic(int value) {
        this.magic = value;
    }

    /** The map the hero is on, as the hero record sends it. */
    public void setMapFlag(int value) {
        mapId = value;
    }

    public void setMarked(boolean value) {
        this.marked = value;
    }

    public void setMaxAttack(int value) {
        this.maxAttack = value;
    }

    public void setMaxHp(int value) {
        this.maxHp = value;
    }

    public void setMaxInnerAttack(int value) {
        this.maxInnerAttack = value;
    }

    public void setMaxMp(int value) {
        this.maxMp = value;
    }

    public void setMinAttack(int value) {
        this.minAttack = value;
    }

    public void setMinInnerAttack(int value) {
        this.minInnerAttack = value;
    }

    public void setMoney(int value) {
        this.money = value;
    }

    public void setMp(int value) {
        this.mp = value;
    }

    public void setOuterPower(int value) {
        this.outerPower = value;
    }

    /**
     * May leave gaps between pets; refreshPets then makes petCount one past the highest filled
     * slot.
     */
    public void setPet(int index, Pet pet) {
        if (index >= 0 && index < MAX_PETS) {
            pets[index] = pet;
            refreshPets();
        }
    }

    /** The rented pet-store cells (138, family 3). */
    public void setPetServiceTime(int type, int time) {
        petStoreExtCells = type;
        petStoreExtTime = time;
    }

    public void setPetStat(int index, int state) {
        Pet pet = getPet(index);
        if (pet != null) {
            pet.state = (byte) state;
        }
    }

    public void setPhysicalDefense(int value) {
        this.physicalDefense = value;
    }

    public void setPosX(int value) {
        this.posX = value;
    }

    public void setPosY(int value) {
        this.posY = value;
    }

    public void setRank(int value) {
        this.rank = value;
    }

    /**
     * Stores the map, part and cell, then places the entity on the new cell and keeps its current
     * facing.
     */
    public void setSceneInfo(int map, int part, int px, int py) {
        mapId = map;
        mapPart = part;
        x = px;
        y = py;
        setPosition(px, py, direction);
    }

    public void setServiceMode(int value) {
        this.serviceMode = value;
    }

    /** The rented bag cells (138, family 1): the cells of the fourth bag page while time lasts. */
    public void setServiceTime(int type, int time) {
        bagExtCells = type;
        bagExtTime = time;
    }

    public void setSkillLevel(int index, int value) {
        if (index >= 0 && index < MAX_SKILLS) {
            skillLevels[index] = value;
        }
    }

    public void setSkillPoint(int index, int value) {
        if (index >= 0 && index < MAX_SKILLS) {
            skillPointList[index] = value;
        }
    }

    public void setSkillPoints(int value) {
        this.skillPoints = value;
    }

    public void setSlot(int slot, Item item) {
        setBagItem(slot, item);
    }

    public void setSpeed(int value) {
        this.speed = value;
    }

    public void setSpirit(int value) {
        this.spirit = value;
    }

    public void setStatus(int value) {
        this.status = value;
    }

    public void setStrength(int value) {
        this.strength = value;
    }

    public void setSub(int index, int value) {
        if (index >= 0 && index < subAttrs.length) {
            subAttrs[index] = value;
        }
    }

    public void setTitle(int value) {
        this.titleId = value;
    }

    public void setTitleText(String text) {
        this.title = text;
    }

    public void setVipLevel(int value) {
        this.vipLevel = value;
    }

    public void setWisdom(int value) {
        this.wisdom = value;
    }

    /**
     * Counts leading non-zero ids: ids 12, 30, 0, 44 give 2.
     */
    public int skillCount() {
        int n = 0;
        while (n < MAX_SKILLS && skillIds[n] != 0) {
            n++;
        }
        return n;
    }

    /**
     * Clears the route on the map view, if there is one, and ends auto-moving even when the hero
     * is off the map.
     */
    public void stopWalking() {
        if (map != null && map.mapView != null) {
            map.mapView.clear();
        }
        isAutoMoving = false;
    }

    /**
     * Flips the flag, so two calls with the same id cancel each other; ids outside the table are
     * ignored.
     */
    public void toggleItemFlag(int id) {
        if (id >= 0 && id < MAX_FLAGS) {
            autoFlags[id] = !autoFlags[id];
        }
    }

    public void updateItem(int slot) {
        refreshItem(slot);
    }

    /** Adds delta to the money (0 only refreshes). */
    public void updateMoney(int delta) {
        // A negative delta spends money; no bound is applied, so the sum is plain int arithmetic.
        money += delta;
    }

    /**
     * Mode 1 puts the hero on the cell at once; every other mode walks it there with moveToCell.
     * Both keep the current facing.
     */
    public void updatePosition(int mode, int x, int y) {
        if (mode == 1) {
            setPosition(x, y, direction);
        } else {
            moveToCell(x, y, direction);
        }
    }


    public void setLabel(String text) {
        label = text;
    }

    /** The chest countdown (chestTime minutes from chestTimeReceived) has run out. */
    public boolean isChestReady() {
        // chestTime 5 is ready 300000 ms after chestTimeReceived; while chestTime is 0 the chest
        // is never ready.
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
        // Type 3 with value 20 checks attrs[1] >= 20; types outside 1 to 6 are always met.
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

    /** The hero's chat line over its head (its name and title are drawPlayerLabel's), as drawMapObject draws the other players'. */
    public void drawName(Graphics g, int x, int y) {
        drawChat(g, x, y);
    }

    public PlayerData(GameEngine game, int playerId, String name) {
        super(game, playerId, name);
    }

    public boolean hasMarkedPlaces() {
        return markedCount > 0;
    }

    /** Free bag slots left, counting only the open ones. */
    public boolean isBagFull() {
        // bagRows 1 and bagExtCells 6 open 60 cells, and the bag counts as full only when slots 0
        // to 59 all hold items; any count above MAX_BAG is cut to MAX_BAG.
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
        // Scans in slot order, so the lowest matching slot wins; items without a template are
        // skipped.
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
        // The weapon's grade, or 0 with no weapon.
        return weapon == null ? 0 : weapon.grade;
    }

    public int getRideLevel() {
        // PlayerEntity's rideArmorLevel while riding, 0 on foot.
        return isRiding() ? rideArmorLevel : 0;
    }

    /** The type id of the ridden pet, 0 on foot. */
    public int getBodyType() {
        return isRiding() ? petId : 0;
    }

    public int getWeaponType() {
        Item weapon = weapon();
        // The template is not null here, because equipped only returns items that have one.
        return weapon == null ? 0 : weapon.template.type;
    }

    public int getArmorEquipId() {
        Item armor = armor();
        return armor == null ? 0 : armor.id;
    }

    public int getArmorTier() {
        Item armor = armor();
        // Feeds getArmorSuffix: with no armour this is 0, and tierSuffix turns that into "_n".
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
        // 0 with no weapon, so an unarmed hero has no glow.
        return weapon == null ? 0 : weapon.refineLevel;
    }
}
