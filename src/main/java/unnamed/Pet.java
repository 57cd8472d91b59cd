package unnamed;

/**
 * One of the hero's pets as the pet packets describe it: identity, level and experience, the
 * five base attributes (slots 1 to 5) with their growth limits from the pet's type table entry
 * (Stats), combat values, equipment, skills (up to MAX_SKILLS ids with levels) and the
 * bound, locked and summoned states.
 */
public class Pet {
    static final int MAX_SKILLS = 10;
    short[] effectIds = new short[MAX_SKILLS];
    byte[] effectLevels = new byte[MAX_SKILLS];
    int effectCount;
    int accuracy;
    int armorCount;
    int armorId;
    int atk;
    int attack;
    Widget avatar;
    int awakenLevel;
    int[] baseStats = new int[5];
    int bonus;
    boolean bound;
    int def;
    int defense;
    boolean dirty;
    int dodge;
    short dropRate;
    byte elemType;
    int equipIconId;
    short equipId;
    int equipLevel;
    Item equipment;
    boolean equipped;
    int evasion;
    int evo;
    int exp;
    byte flag;
    int flags;
    int freePoints;
    boolean fromBank;
    byte grade;
    int growth;
    int growthBonus;
    int growthIndex;
    int hit;
    int hp;
    int hpMax;
    int intimacy;
    int level;
    int lifespan;
    boolean loaded;
    boolean locked;
    int loyalty;
    int luck;
    int mag;
    int magic;
    int maxExp;
    int maxHp;
    int maxMp;
    int mood;
    short mountId;
    int mp;
    String name;
    short petId;
    Image portrait;
    int power;
    int quality;
    int rank;
    int relation;
    int skill1;
    int skill2;
    byte skillCount;
    short skillId;
    short[] skillLevels = new short[MAX_SKILLS];
    short skillPoint;
    short[] skills = new short[MAX_SKILLS];
    int spd;
    int speed;
    int spirit;
    byte stage;
    int stamina;
    byte state;
    Stats stats;
    boolean summonable;
    boolean summoned;
    int templateId;
    byte tier;
    short type;
    int typeId;
    boolean variant;

    public void addEffect(int a0, int a1) {
        effectIds[effectCount] = (short) a0;
        effectLevels[effectCount] = (byte) a1;
        if (effectCount < MAX_SKILLS - 1) {
            effectCount++;
        }
    }

    public void addPoint(int a0) {
        if (freePoints > 0 && a0 >= 1 && a0 <= 5) {
            baseStats[a0 - 1]++;
            freePoints--;
        }
    }

    public void addSkill(int a0, int a1) {
        if (skillCount < MAX_SKILLS) {
            skills[skillCount] = (short) a0;
            skillLevels[skillCount] = (short) a1;
            skillCount++;
        }
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getAttack() {
        return attack;
    }

    public Widget getAvatar() {
        return avatar;
    }

    public int getDefense() {
        return defense;
    }

    public int getEvasion() {
        return evasion;
    }

    public int getExp() {
        return exp;
    }

    public int getGrowthIndex() {
        return growthIndex;
    }

    public int getGrowthMax(int a0) {
        return stats == null ? 0 : stats.getMax(a0);
    }

    public int getGrowthValue(int a0) {
        return a0 >= 1 && a0 <= 5 ? baseStats[a0 - 1] : 0;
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

    public int getQuality() {
        return quality;
    }

    public byte getSkillCount() {
        return skillCount;
    }

    public int getSkillId(int a0) {
        return a0 >= 0 && a0 < MAX_SKILLS ? skills[a0] : 0;
    }

    public int getSkillLevel(int a0) {
        return a0 >= 0 && a0 < MAX_SKILLS ? skillLevels[a0] : 0;
    }

    public int getSkillMax(int a0) {
        return getSkillLevel(a0);
    }

    public int getSkillMin(int a0) {
        return getSkillLevel(a0);
    }

    public int getSkillMp(int a0) {
        return getSkillLevel(a0);
    }

    public int getSkillTarget(int a0) {
        return getSkillId(a0);
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isBound() {
        return bound;
    }

    public boolean isEquipped() {
        return equipped;
    }

    public boolean isSummonable() {
        return summonable;
    }

    public boolean isSummoned() {
        return summoned;
    }

    public boolean isVariant() {
        return variant;
    }

    public void loadSkills() {
        skillCount = 0;
        while (skillCount < MAX_SKILLS && skills[skillCount] != 0) {
            skillCount++;
        }
    }

    public void recalc() {
        loadSkills();
        dirty = false;
    }

    public void refreshStats() {
        recalc();
    }

    public void reset() {
        skillCount = 0;
        effectCount = 0;
        for (int i = 0; i < MAX_SKILLS; i++) {
            skills[i] = 0;
            skillLevels[i] = 0;
        }
        loaded = false;
    }

    public void setAttr(int a0, int a1) {
        if (a0 >= 1 && a0 <= 5) {
            baseStats[a0 - 1] = a1;
        }
    }

    public void setName(String a0) {
        this.name = a0;
    }

    public void setSkill(int a0, int a1) {
        if (a0 >= 0 && a0 < MAX_SKILLS) {
            skillLevels[a0] = (short) a1;
        }
    }

    public void setSkillLevel(int a0, int a1) {
        if (a0 >= 0 && a0 < MAX_SKILLS) {
            skillLevels[a0] = (short) a1;
        }
    }

    public int skillCount() {
        return skillCount;
    }


    /** The pet's type entry, which holds its growth limits. */
    public void setStats(Stats type) {
        stats = type;
    }

    public void setMountInfo(Stats type) {
        stats = type;
    }

    public Pet() {
    }

    public Pet(int petId) {
        this.petId = (short) petId;
    }
}
