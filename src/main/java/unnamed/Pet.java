package unnamed;

/**
 * One of the hero's pets as the pet packets (GameEngine.readPet, readBankPet and the pet update
 * handlers) describe it. petId is the pet's type id: its entry in the type table (Stats, set by
 * setStats) gives the head picture and the limits of the five growth attributes. Skills sit in
 * MAX_SKILLS slots of (id, level): the packets fill the first five by index, further ones are
 * added to the first free slot; an id of 0 is an empty slot.
 */
public class Pet {
    static final int MAX_SKILLS = 10;
    static final int MAX_EFFECTS = 10;
    short petId;
    String name;
    byte stage;
    short grade;
    int level;
    int exp;
    int maxExp;
    int hp;
    int maxHp;
    int mp;
    int maxMp;
    int attack;
    int defense;
    int magic;
    int speed;
    int accuracy;
    int evasion;
    int luck;
    int power;
    int spirit;
    int stamina;
    int growth;
    int growthBonus;
    int[] baseStats = new int[5];
    int freePoints;
    short dropRate;
    byte elemType;
    int awakenLevel;
    int evo;
    int lifespan;
    int mood;
    int loyalty;
    int intimacy;
    int relation;
    int rank;
    byte tier;
    byte state;
    byte flag;
    boolean bound;
    boolean locked;
    boolean loaded;
    boolean fromBank;
    boolean dirty;
    Stats stats;
    Image portrait;
    short equipId;
    Item equipment;
    int equipIconId;
    int equipLevel;
    short mountId;
    byte skillCount;
    short skillId;
    short skillPoint;
    int skill1;
    int skill2;
    short[] skills = new short[MAX_SKILLS];
    short[] skillLevels = new short[MAX_SKILLS];
    short[] effectIds = new short[MAX_EFFECTS];
    byte[] effectLevels = new byte[MAX_EFFECTS];
    int effectCount;

    public Pet() {
    }

    public Pet(int petId) {
        this.petId = (short) petId;
    }

    public void setName(String text) {
        name = text;
    }

    /** The pet's type entry, which holds its growth limits and head picture. */
    public void setStats(Stats type) {
        stats = type;
    }

    public void setMountInfo(Stats type) {
        stats = type;
    }

    public Stats getAvatar() {
        return stats;
    }

    /** Growth attribute 1 to 5. */
    public void setAttr(int attr, int value) {
        if (attr >= 1 && attr <= 5) {
            baseStats[attr - 1] = value;
        }
    }

    public int getGrowthValue(int attr) {
        return attr >= 1 && attr <= 5 ? baseStats[attr - 1] : 0;
    }

    /** The limit of growth attribute 1 to 5 for this type of pet; 0 while the type is unknown. */
    public int getGrowthMax(int attr) {
        return stats == null || attr < 1 || attr > 5 ? 0 : stats.getMax(attr);
    }

    /** Spends one free point on growth attribute 1 to 5; nothing without a free point. */
    public void addPoint(int attr) {
        if (freePoints > 0 && attr >= 1 && attr <= 5) {
            baseStats[attr - 1]++;
            freePoints--;
        }
    }

    public int getGrowthIndex() {
        return growth;
    }

    public int getQuality() {
        return grade;
    }

    public int getExp() {
        return exp;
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

    public int getAttack() {
        return attack;
    }

    public int getDefense() {
        return defense;
    }

    public int getSpeed() {
        return speed;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getEvasion() {
        return evasion;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isEquipped() {
        return equipId != 0;
    }

    /** Pets with a mount can be ridden. */
    public boolean isSummonable() {
        return mountId > 0;
    }

    /** The pet's details have arrived. */
    public boolean isSummoned() {
        return loaded;
    }

    public boolean isVariant() {
        return (flag & 1) != 0;
    }

    // ---- skills

    /** Puts skill id into slot index. */
    public void setSkill(int index, int id) {
        if (index >= 0 && index < MAX_SKILLS) {
            skills[index] = (short) id;
        }
    }

    public void setSkillLevel(int index, int value) {
        if (index >= 0 && index < MAX_SKILLS) {
            skillLevels[index] = (short) value;
        }
    }

    /** Puts the skill into the first free slot; with none free it is dropped. */
    public void addSkill(int id, int value) {
        for (int i = 0; i < MAX_SKILLS; i++) {
            if (skills[i] == 0) {
                skills[i] = (short) id;
                skillLevels[i] = (short) value;
                loadSkills();
                return;
            }
        }
    }

    public int getSkillId(int index) {
        return index >= 0 && index < MAX_SKILLS ? skills[index] : 0;
    }

    public int getSkillLevel(int index) {
        return index >= 0 && index < MAX_SKILLS ? skillLevels[index] : 0;
    }

    /**
     * Mana cost and number of targets of the skill in a slot. No packet or data file this client
     * reads carries them, so they are 0 (no cost, no fixed target count).
     */
    public int getSkillMp(int index) {
        return 0;
    }

    public int getSkillMin(int index) {
        return getSkillMp(index);
    }

    public int getSkillTarget(int index) {
        return 0;
    }

    public int getSkillMax(int index) {
        return getSkillTarget(index);
    }

    /** Counts the slots that hold a skill. */
    public void loadSkills() {
        int n = 0;
        for (int i = 0; i < MAX_SKILLS; i++) {
            if (skills[i] != 0) {
                n++;
            }
        }
        skillCount = (byte) n;
    }

    public byte getSkillCount() {
        return skillCount;
    }

    public int skillCount() {
        return skillCount;
    }

    public void recalc() {
        loadSkills();
        dirty = false;
    }

    public void refreshStats() {
        recalc();
    }

    /** Empties the skill slots and the effects. */
    public void reset() {
        for (int i = 0; i < MAX_SKILLS; i++) {
            skills[i] = 0;
            skillLevels[i] = 0;
        }
        skillCount = 0;
        effectCount = 0;
    }

    /** Keeps an effect (id, level); past MAX_EFFECTS further ones are dropped. */
    public void addEffect(int id, int value) {
        if (effectCount < MAX_EFFECTS) {
            effectIds[effectCount] = (short) id;
            effectLevels[effectCount] = (byte) value;
            effectCount++;
        }
    }
}
