package unnamed;

/**
 * One combatant of a battle. role is 0 for a monster, 1 for a player and 2 for a pet; unitId is
 * the 1-based battle slot the action packets name, entityId the id the unit has outside the
 * battle. BattleScreen decodes its values from the unit and action packets, counts down the
 * status turns and drives the animation through the start and stop calls below; the unit keeps
 * its hit points in 0..maxHp and its mana in 0..maxMp.
 */
public class BattleUnit {
    static final int ANIM_IDLE = 0;
    static final int ANIM_ATTACK = 1;
    static final int ANIM_CAST = 2;
    static final int ANIM_HIT = 3;
    static final int ANIM_DIE = 4;
    /** How far in front of the unit it guards a guard stands, in pixels. */
    static final int TILE_GAP = 32;
    /** How long a chat bubble stays, in ms. */
    static final int CHAT_TIME = 3000;

    byte unitId;
    int entityId;
    int role;
    String name;
    boolean isAlly;
    short modelId;
    byte style;
    boolean altStyle;
    byte grade;
    int hp;
    int maxHp;
    int baseMaxHp;
    int mp;
    int maxMp;
    short posX;
    int posY;
    private short homeX;
    private int homeY;
    boolean dead;
    boolean removed;
    boolean isEnding;
    boolean canAct = true;
    boolean skipNext;
    BattleAction action;
    byte actionType;
    byte actionTarget;
    int actionParam;
    int buffType;
    byte buffTurns;
    int statusFlags;
    byte shieldTurns;
    byte sealTurns;
    byte slowTurns;
    byte blindTurns;
    int specialMode;
    byte specialCounter;
    byte specialCounterAlt;
    int extraValue;
    byte talkType;
    String tip;
    private long tipTime;
    Item equipment;
    private GameEngine game;
    private BattleScreen battle;
    private Widget body;
    private int anim = ANIM_IDLE;

    public BattleUnit(int id, int role, int slot, String name, boolean isAlly) {
        this.entityId = id;
        this.role = role;
        this.unitId = (byte) slot;
        this.name = name;
        this.isAlly = isAlly;
    }

    public void attachTo(GameEngine game, BattleScreen battle) {
        this.game = game;
        this.battle = battle;
    }

    /** Loads the body animation named by the model id. */
    public void prepare() {
        body = PictureCache.getInstance().getPictureFromRes("btm" + modelId, "btm" + modelId);
        if (body != null) {
            body.setLooping(true);
            body.setAction(ANIM_IDLE);
        }
        anim = ANIM_IDLE;
    }

    public void setPosition(int x, int y) {
        posX = (short) x;
        posY = y;
        homeX = posX;
        homeY = y;
    }

    public void setHp(int max, int value) {
        maxHp = max;
        baseMaxHp = max;
        hp = value > max ? max : value;
    }

    /** Loses value hit points, and dies at 0. */
    public void takeDamage(int value) {
        hp -= value;
        if (hp <= 0) {
            hp = 0;
            die();
        } else {
            play(ANIM_HIT, false);
        }
    }

    public void restoreHp(int value) {
        if (value <= 0) {
            return;
        }
        hp += value;
        if (hp > maxHp) {
            hp = maxHp;
        }
        if (hp > 0 && dead) {
            dead = false;
            isEnding = false;
            play(ANIM_IDLE, true);
        }
    }

    public void restoreMp(int value) {
        mp += value;
        if (mp > maxMp) {
            mp = maxMp;
        }
    }

    public void spendMp(int value) {
        mp -= value;
        if (mp < 0) {
            mp = 0;
        }
    }

    /** Falls; monsters and pets then leave the field once the end animation has run. */
    public void die() {
        hp = 0;
        dead = true;
        isEnding = true;
        play(ANIM_DIE, false);
    }

    /**
     * Once the dying animation has played, a dead monster or pet is marked removed, and the
     * battle drops it at the start of the next round.
     */
    public void onEndAnim() {
        if (body != null && !body.isFinished()) {
            return;
        }
        isEnding = false;
        if (dead && role != 1) {
            removed = true;
        }
    }

    public void startAttack() {
        play(ANIM_ATTACK, false);
    }

    public void startSpecialAttack() {
        play(ANIM_ATTACK, false);
    }

    public void startCasting() {
        play(ANIM_CAST, false);
    }

    /** A dodge: the unit keeps its stance. */
    public void playMiss() {
        play(ANIM_IDLE, true);
    }

    /** The unit guards the unit in the given slot: it stands in front of it until the round ends. */
    public void showGuard(int target) {
        BattleUnit guarded = battle == null ? null : battle.findUnitById(target);
        if (guarded != null) {
            posX = (short) (guarded.posX + (isAlly ? -TILE_GAP : TILE_GAP));
            posY = guarded.posY;
        }
    }

    public void moveBack() {
        posX = homeX;
        posY = homeY;
        play(ANIM_IDLE, true);
    }

    /** The unit has used its action this round. */
    public void markFinished() {
        canAct = false;
    }

    public void resetState() {
        posX = homeX;
        posY = homeY;
    }

    public void stopAnim() {
        if (!dead) {
            play(ANIM_IDLE, true);
        }
    }

    /** A new round: the action chosen for the last one is forgotten. */
    public void updateRound() {
        actionType = 0;
        actionTarget = 0;
        actionParam = 0;
    }

    public boolean isBound() {
        return (statusFlags & 2) != 0;
    }

    /** Ticks the current animation takes, 0 while idle or without a body. */
    public int getActionDelay() {
        if (body == null || anim == ANIM_IDLE) {
            return 0;
        }
        return body.getDuration(anim);
    }

    public int getHeight() {
        return body == null ? 0 : body.getHeight();
    }

    public void showChat(String text) {
        tip = text;
        tipTime = System.currentTimeMillis();
    }

    private void play(int which, boolean loop) {
        anim = which;
        if (body != null) {
            body.setLooping(loop);
            body.setAction(which);
        }
    }

    /** Draws the body at the unit's place, allies mirrored to face the enemies. */
    public void draw(Graphics g) {
        if (removed || body == null) {
            return;
        }
        body.draw(g, posX, posY, isAlly ? 2 : 0);
    }

    /** Draws the hit point bar, an ally's name (an enemy's shows by the target marker), and the chat bubble while it lasts. */
    public void drawInfo(Graphics g) {
        if (removed) {
            return;
        }
        int h = getHeight();
        int top = posY - (h >> 1) - 12;
        int barW = 40;
        g.setColor(0x000000);
        g.fillRect(posX - (barW >> 1), top, barW, 4);
        if (maxHp > 0) {
            g.setColor(0xff0000);
            g.fillRect(posX - (barW >> 1), top, barW * hp / maxHp, 4);
        }
        if (name != null && isAlly) {
            g.setColor(0xffffff);
            g.drawString(name, posX, top - 2, 33);
        }
        if (tip != null && tip.length() != 0 && System.currentTimeMillis() - tipTime < CHAT_TIME) {
            g.setColor(0xffffff);
            g.drawString(tip, posX, top - 18, 33);
        }
    }
}
