/*
 * Runs one turn-based battle on screen as a state machine that update() advances once per frame,
 * with battleState moving through start, loading, waiting, choosing commands, sending them,
 * replaying actions and showing the result. Server data enters through three readers: readUnits
 * places units into two six-slot arrays addressed together as combined indices 0-5 for allies and
 * 6-11 for enemies, readActions parses a batch of BattleAction records, and readResult ends the
 * battle. Each action in turn is expanded by executeCurrentAction and its helpers into MoveEntry
 * records stamped with a tick. processMoves fires those whose tick equals tickCounter, changing
 * unit state and pushing AnimEntry visuals that drawAnimations draws and retires, while a type-0
 * move closes the action. handleInput drives the command grid, target choice and lists, and
 * submitAction stores choices for the player's unit and its pet in the next slot, sending them
 * once both are settled.
 */
package unnamed;

import util.MainMidlet;

public class BattleScreen implements ListItemRenderer {
    /**
     * Screen positions of the unit grid: createUnit and placeUnit put enemies in columns slotX1
     * and slotX2 and allies in columns slotX3 and slotX4, each side on rows slotY1 to slotY3. They
     * are static, so the constructor rewrites them for the current layout and every instance reads
     * the same values afterwards.
     */
    static int slotX1 = 86;
    static int slotX2 = 185;
    static int slotX3 = 504;
    static int slotX4 = 405;
    static int slotY1 = 148;
    static int slotY2 = 297;
    static int slotY3 = 445;
    /** Command button grid (x, y, width, height, icon x offset, icon y offset) for layout 0. */
    static final short[] hudOffsets = {594, 60, 101, 69, 34, 16};
    /** Command button row (x, y, width, height) for layout 1. */
    static final short[] singleLayout = {0, 280, 40, 40};
    /**
     * Set by startGuide only when the hero guide maps to button 1 while auto fight is on;
     * drawMenuButton then frames button 9 with its own arrow and suppresses the other guide
     * highlights, and onResume clears it.
     */
    boolean guideActive;
    /**
     * Outcome drawn in state 7: 1 shows the win image and any other value the lose image.
     * readResult reads it from the packet, and checkFinished sets 0 when the player's own unit has
     * left its slot.
     */
    private byte resultType;
    /**
     * Sub-screen while battleState is 3: 1 command grid, 2 choosing an enemy, 3 bag, 4 choosing an
     * ally, 5 player skill list, 6 summon list, 7 pet skill list. drawActionMenu and handleInput
     * both switch on it, and executeCurrentAction and submitAction put it back to 1.
     */
    private byte menuState;
    /**
     * Moment the current choice opened, set by tickWait. drawActionMenu counts down 30 seconds
     * from it (10 when battleType is 24), and tickAutoFight waits one second after it before
     * sending the hold request in auto mode.
     */
    private long turnStartTime;
    /**
     * Stamped by readActions when a batch starts playing; tickWait keeps the screen in state 2
     * until 3000 ms have passed since then before opening the command menu.
     */
    private long lastTickTime;
    /**
     * Highlighted command button, 0 to 11, or -1 for none. Several places write 0 and then -1 back
     * to back, so only -1 remains; handleInput moves it by one or two steps because layout 0 lays
     * the buttons out in two columns.
     */
    private byte cursorIndex;
    /**
     * Index into enemyUnits while menuState is 1 or 2 and into allyUnits while it is 4;
     * handleEnemyTarget and handleAllyTarget move it, and submitAction sends the unitId of the
     * unit it points at.
     */
    private byte targetIndex;
    /**
     * True while a PopupDialog is showing; handleInput then spends the next touch, confirm or
     * cancel only on dismissing it, and draw paints the popup over the battle.
     */
    private boolean hasMessage;
    /**
     * True while the player's own unit is choosing and false while its pet in the next slot
     * chooses; prepareMenu sets it per turn and submitAction clears it after the player's choice
     * when a pet exists.
     */
    private boolean playerTurn;
    /**
     * Lets the hold request go out only once per turn: tickWait sends it at once in manual mode,
     * and tickAutoFight sends it after one second in auto mode.
     */
    private boolean autoFightStarted;
    private Image menuBgImage;
    private Image menuBgImage1;
    private Image menuBgImage2;
    private Image menuBgImage3;
    private Widget healEffect;
    ListBox selectPanel;
    /**
     * Number of live entries in bubbleQueue, at most 3; queueSpellEffect appends at this index and
     * removeBubble shifts the rest down.
     */
    private byte bubbleCount;
    private Widget hitEffect;
    private Widget hitEffectAlt;
    private Widget callEffect;
    private Widget catchEffect;
    private Widget castEffect;
    private Widget dieEffect;
    private BackPackWidget itemMenu;
    private Image numberImage;
    /**
     * Combined index of the unit whose action is playing: 0-5 is allyUnits[index], 6-11 is
     * enemyUnits[index - 6], and -1 means the actor was not found. drawBattleUi, the animation
     * code and most queue helpers read it.
     */
    private byte selectedUnit;
    /**
     * Ally slot of the player's own unit, found by readUnits from the player id; its pet is looked
     * for at mainUnitIndex + 1, which prepareMenu, submitAction and allActionsChosen all read.
     */
    private byte mainUnitIndex;
    /**
     * Action code held while a target is still being chosen: 1 from button 0, 8 from button 7, 2
     * for skills and 3 for items; the target handlers pass it to submitAction together with the
     * chosen unit id.
     */
    private byte pendingAction;
    /**
     * Parameter sent with pendingAction: the skill id for action 2, the value returned by the bag
     * for action 3, and 0 otherwise.
     */
    private int pendingSkill;
    /**
     * Number of valid entries in menuIndices; the cursor wrap in handleInput uses it, so with 7
     * entries stepping back from 0 lands on 6.
     */
    private byte menuCount;
    private String message;
    /**
     * Frames left to draw message; showMessage sets 5 and draw lowers it by one each frame.
     */
    private byte messageTimer;
    /**
     * Actions of the current batch still to play, front first; takeNextAction pops index 0 and
     * shifts the rest down, and applyAllActions applies whatever is left when a new batch arrives.
     */
    private BattleAction[] actions;
    /**
     * moveCount is the number of filled entries in moves; processMoves begins each scan at
     * moveIndex, which it advances to the first entry still in the future.
     */
    private byte moveCount;
    private byte moveIndex;
    /**
     * Number of live entries in fxQueue, at most 10; the queue helpers drop new entries once it is
     * full.
     */
    private byte animCount;
    public Image battleBg;
    /**
     * Packet kept aside during the battle; update hands it to game.readLoginPacket once the result
     * screen has run its ticks, then drops it.
     */
    public PacketReader battleData;
    Image rageImage;
    Image bt2Image;
    Image bt3Image;
    Image iconImage1;
    Image iconImage2;
    Image iconImage3;
    Image iconImage4;
    Thread battleThread;
    int[] actorIds;
    Image[] frames;
    /**
     * Six slots per side; a server slot number 1-6 or 7-12 maps to index slot - 1 or slot - 7, and
     * summonPet and recallPet keep a pet in the slot after its owner.
     */
    private BattleUnit[] enemyUnits = new BattleUnit[6];
    private BattleUnit[] allyUnits = new BattleUnit[6];
    /**
     * Command button indices the current turn allows, of which the first menuCount are used: all
     * eleven 0-10 for a free player turn, seven for the pet, and only 10 otherwise.
     */
    private byte[] menuIndices = new byte[11];
    /**
     * Fixed pools of animation entries reused across actions: ten for fxQueue, drawn over the
     * units, and three for bubbleQueue, drawn beneath them.
     */
    private AnimEntry[] fxQueue = new AnimEntry[10];
    private AnimEntry[] bubbleQueue = new AnimEntry[3];
    boolean visible = true;
    public int turnCounter = 0;
    /**
     * Scratch space for drawNumber, which stores digits least significant first; ten bytes cover
     * every positive int, whose largest value has ten digits.
     */
    byte[] digitBuf = new byte[10];
    /**
     * Tutorial highlight targets as command button indices, B for the player's turn and C for the
     * pet's, with -1 meaning none. startGuide sets them through toGuideIndex, and choosing an
     * action or toggling auto clears them.
     */
    int guideTypeB = -1;
    int guideTypeC = -1;
    /**
     * Stored by setLastPos; handleInput passes lastX as the bag's quick item when the player opens
     * it and lastY when the pet does.
     */
    int lastX = 0;
    int lastY = 0;
    private GameEngine game;
    /**
     * Frames spent in the current state, raised by update before anything else; move times are
     * compared against it, and each state switch resets it to 0.
     */
    private int tickCounter;
    /**
     * 1-based enemy slot that findDefaultTarget prefers while that enemy lives; 0 or less means no
     * preference.
     */
    public byte forcedTarget;
    /**
     * Main state read by update and draw: 0 start, 1 loading, 2 waiting before commands, 3
     * choosing, 4 between actions, 5 command sent, 6 playing moves, 7 result.
     */
    public byte battleState;
    /**
     * Battle kind from the server: 24 shortens the countdown to 10 seconds and blocks items, 2 and
     * 3 filter items through isUsableInPk, and only 1 and 5 carry reward data in readResult.
     */
    private byte battleType;
    /**
     * Set once the battle is over; checkFinished reports it so tickWait can move to the result
     * state.
     */
    private boolean finished;
    private byte actionCount;
    /**
     * Timeline of the action being played, 40 entries reused between actions; every queue helper
     * except queueEnd stops one entry short, so the last entry stays free for the closing end
     * move.
     */
    private MoveEntry[] moves;
    private Image winImage;
    private Image loseImage;

    /**
     * Starts in state 1, so the first updates run loadStep one resource group per frame. Layout 0
     * shifts the grid by the canvas offsets when landscape, and layout 1 uses a smaller grid; the
     * third parameter is ignored.
     */
    public BattleScreen(GameEngine game, int battleType, int unused) {
        this.game = game;
        tickCounter = 0;
        forcedTarget = -1;
        battleState = 1;
        this.battleType = (byte) battleType;
        finished = false;
        actionCount = 0;
        moves = new MoveEntry[40];
        if (MainCanvas.layoutMode == 0) {
            if (MainCanvas.isLandscape) {
                slotX1 = MainCanvas.offsetX + 86;
                slotX2 = MainCanvas.offsetX + 185;
                slotX3 = MainCanvas.offsetX + 504;
                slotX4 = MainCanvas.offsetX + 405;
                slotY1 = MainCanvas.offsetY + 148;
                slotY2 = MainCanvas.offsetY + 297;
                slotY3 = MainCanvas.offsetY + 445;
            } else {
                slotX1 = 86;
                slotX2 = 185;
                slotX3 = 504;
                slotX4 = 405;
                slotY1 = 148;
                slotY2 = 297;
                slotY3 = 445;
            }
        } else if (MainCanvas.layoutMode == 1) {
            slotX1 = 46;
            slotX2 = 136;
            slotX3 = 433;
            slotX4 = 343;
            slotY1 = 119;
            slotY2 = 215;
            slotY3 = 301;
        }
        // Only the result images load here; the battle art and effect widgets wait for loadStep or
        // load().
        winImage = Tools.loadImageOrLog("/res/pic/win.png");
        loseImage = Tools.loadImageOrLog("/res/pic/lose.png");
    }

    /**
     * Buttons 8 to 11 double as shortcuts: 10 opens chat, 8 ends watching, 9 toggles auto and 11
     * opens mail. Each check goes through isButtonPressed and so consumes the touch when it hits.
     */
    private boolean isChatPressed() {
        return isButtonPressed(10);
    }

    private boolean isWatchPressed() {
        return isButtonPressed(8);
    }

    private boolean isAutoPressed() {
        return isButtonPressed(9);
    }

    private boolean isMailPressed() {
        return isButtonPressed(11);
    }

    /**
     * Moves the front action onto its actor's action field and sets selectedUnit. With actions A,
     * B, C it leaves B, C, null and actionCount 2. Returns false when the batch is empty or the
     * actor id matches no unit, and in that case nothing is shifted.
     */
    private boolean takeNextAction() {
        boolean hasAction = false;
        if (actionCount != 0) {
            selectedUnit = (byte) findUnitIndex(actions[0].actorId);
            if (selectedUnit != -1) {
                hasAction = true;
                if (selectedUnit < 6) {
                    allyUnits[selectedUnit].action = actions[0];
                } else {
                    enemyUnits[selectedUnit - 6].action = actions[0];
                }
                actions[0] = null;
                // Shift every later action forward by one so index 0 is always the next to play.
                for (int i = 0; i < actionCount - 1; i++) {
                    actions[i] = actions[i + 1];
                }
                actions[actionCount - 1] = null;
                actionCount--;
            }
        }
        return hasAction;
    }

    /**
     * Called by finishRound after every unit is reset, so units flagged isEnding run their end
     * hook once the action is over.
     */
    private void updateEffects() {
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null && allyUnits[i].isEnding) {
                allyUnits[i].onEndAnim();
            }
        }
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null && enemyUnits[i].isEnding) {
                enemyUnits[i].onEndAnim();
            }
        }
    }

    /**
     * Runs when a skill effect finishes drawing. For skills 155, 156 and 157 that hit, it gives
     * the target specialMode 1, 2 or 3 with values[0] as the counter. Mode 1 counts down on each
     * melee hit the target takes in executeCurrentAction and applyRepeatSkill, modes 2 and 3 once
     * per round in tickUnitStatus, and the unit dies when the counter reaches zero.
     */
    private void applySkillBuff() {
        BattleAction fx = (selectedUnit < 6 ? allyUnits[selectedUnit] : enemyUnits[selectedUnit - 6]).action;
        if (fx.kind == 2) {
            short code = fx.skillId;
            if (code == 155) {
                if (fx.hits[0] == 1) {
                    BattleUnit unit = findUnitById(fx.targets[0]);
                    unit.specialMode = 1;
                    unit.specialCounter = (byte) fx.values[0];
                }
            } else if (code == 156) {
                if (fx.hits[0] == 1) {
                    BattleUnit unit = findUnitById(fx.targets[0]);
                    unit.specialMode = 2;
                    unit.specialCounter = (byte) fx.values[0];
                }
            } else if (code == 157) {
                if (fx.hits[0] == 1) {
                    BattleUnit unit = findUnitById(fx.targets[0]);
                    unit.specialMode = 3;
                    unit.specialCounter = (byte) fx.values[0];
                }
            }
        }
    }

    /**
     * Rebuilds the move timeline for the action on selectedUnit, then switches to state 6 so
     * processMoves plays it tick by tick; times are frames counted from 1. A missing target makes
     * it return before the switch, leaving battleState as it was.
     */
    private void executeCurrentAction() {
        BattleUnit actor = null;
        tickCounter = 0;
        moveIndex = 0;
        moveCount = 0;
        animCount = 0;
        bubbleCount = 0;
        if (selectedUnit != -1) {
            BattleAction fx;
            if (selectedUnit < 6 && selectedUnit >= 0) {
                actor = allyUnits[selectedUnit];
                fx = actor.action;
            } else if (selectedUnit >= 6 && selectedUnit < 12) {
                actor = enemyUnits[selectedUnit - 6];
                fx = actor.action;
            } else {
                fx = null;
            }
            // Melee: the attacker moves in at tick 1 and the first blow lands at tick 4. Each
            // further hit adds 8 ticks to walk in again and 3 to land, so hitCount 3 hits at 4, 15
            // and 26 and the end move comes at 34.
            if (fx != null && fx.kind == 1) {
                int target = findUnitIndex(fx.targets[0]);
                if (target == -1) {
                    return;
                }
                BattleUnit targetUnit;
                if (target < 6) {
                    targetUnit = allyUnits[target];
                } else {
                    targetUnit = enemyUnits[target - 6];
                }
                queueMoveAttack(1, selectedUnit, target);
                if (fx.hits[0] == 1) {
                    int value = fx.values[0];
                    int total = 0 + value;
                    // hitType 1 plays the alternate hit effect with label 2 on the attacker;
                    // hitType 2 shows label 3 on the attacker with the normal hit; anything else
                    // is a plain hit.
                    if (fx.hitType == 1) {
                        queueHitAlt(4, target);
                        queueLabel(4, selectedUnit, 2);
                    } else if (fx.hitType == 2) {
                        queueLabel(4, selectedUnit, 3);
                        queueHit(4, target);
                    } else {
                        queueHit(4, target);
                    }
                    // A positive guard value means the target's partner from partnerIndex steps
                    // in: it shows the guard pose, is hit and takes that damage at the same tick
                    // as the blow.
                    if (fx.guardValues[0] > 0) {
                        queueGuard(4, partnerIndex(target), targetUnit.unitId);
                        queueHit(4, partnerIndex(target));
                        queueDamage(4, partnerIndex(target), fx.guardValues[0]);
                    }
                    // The mode-1 counter drops here, when the move is queued, not when the blow is
                    // drawn.
                    if (targetUnit.specialMode == 1) {
                        targetUnit.specialCounter--;
                        if (targetUnit.specialCounter == 0) {
                            targetUnit.die();
                        }
                    }
                    queueDamage(4, target, value);
                    // extraTypes 3 hurts the attacker on the first blow; types 1 and 2 are handled
                    // after the combo loop.
                    if (fx.extraTypes[0] == 3) {
                        int extra = fx.extraValues[0];
                        queueDamage(4, selectedUnit, extra);
                    }
                    int step = 4;
                    for (int i = 1; i < fx.hitCount; i++) {
                        step += 8;
                        queueMoveAttack(step, selectedUnit, target);
                        step += 3;
                        queueHit(step, target);
                        total += fx.values[i];
                        queueDamage(step, target, fx.values[i]);
                        if (targetUnit.specialMode == 1) {
                            targetUnit.specialCounter--;
                            if (targetUnit.specialCounter == 0) {
                                targetUnit.die();
                            }
                        }
                    }
                    // Type 1 pushes the target back 8 ticks after the last hit and hurts the
                    // attacker 3 ticks later, pushing the end out: with step 26 it queues the move
                    // back at 34, damage at 37 and the end at 45. Type 2 hurts the attacker at the
                    // last hit's tick.
                    if (fx.extraTypes[0] == 1) {
                        int backStep = step + 8;
                        int extra = fx.extraValues[0];
                        queueMoveBack(backStep, target);
                        step = backStep + 3;
                        queueDamage(step, selectedUnit, extra);
                    } else if (fx.extraTypes[0] == 2) {
                        int extra = fx.extraValues[0];
                        queueDamage(step, selectedUnit, extra);
                    }
                    queueEnd(step + 8);
                } else {
                    // A miss shows label 1 and the miss pose on the target at tick 4 and ends at
                    // tick 14.
                    queueLabel(4, target, 1);
                    queueMiss(4, target);
                    queueEnd(14);
                }
            } else if (fx != null && fx.kind == 2) {
                applySkill(fx);
            } else if (fx != null && fx.kind == 3) {
                actor.markFinished();
                int target = findUnitIndex(fx.targets[0]);
                if (target == -1) {
                    return;
                }
                queueHealEffect(1, target);
                if (fx.values[0] >= 0) {
                    queueHpRestore(1, target, fx.values[0]);
                }
                if (fx.values[1] >= 0) {
                    queueMpRestore(1, target, fx.values[1]);
                }
                queueEnd(healEffect.getDuration(0) + 1);
            } else if (fx != null && fx.kind == 4) {
                queueDefend(1, selectedUnit);
                queueEnd(5);
            } else if (fx != null && fx.kind == 5) {
                queueSummon(1, selectedUnit);
                queueEnd(callEffect.getLength(0) + 1);
            } else if (fx != null && fx.kind == 6) {
                queueSummon(1, selectedUnit);
                queueEnd(callEffect.getLength(0) + 1);
            } else if (fx != null && fx.kind == 7) {
                // Kind 7 has nothing to show and closes at tick 1.
                queueEnd(1);
            } else if (fx != null && fx.kind == 8) {
                int target = findUnitIndex(fx.targets[0]);
                if (target == -1) {
                    return;
                }
                // Kind 8 ends 11 ticks after the catch widget's length; when the widget finishes,
                // drawAnimations removes the target if result is 1.
                queueCatch(1, target);
                queueEnd(catchEffect.getLength(0) + 1 + 10);
            } else if (fx != null && fx.kind == 9) {
                queueRun(1, selectedUnit);
                queueEnd(5);
            } else if (fx != null && fx.kind == 10) {
                applySkill(fx);
            } else if (fx != null && fx.kind == 11) {
                applyRepeatSkill(fx);
            } else if (fx != null && fx.kind == 12) {
                applyBuff(fx);
            } else if (fx != null && fx.kind == 13) {
                applyCastEffect(fx);
            } else if (fx != null && fx.kind == 14) {
                applyItemEffect(fx);
            }
            // State 6 hands control to processMoves; the menu is reset to its single-entry form
            // and the default enemy target is picked ahead of the next choice.
            battleState = 6;
            menuState = 1;
            targetIndex = (byte) findDefaultTarget();
            menuIndices[0] = 10;
            menuCount = 1;
        }
    }

    /**
     * Applies every action still in the old batch at once, with no animation, before readActions
     * replaces it, so unit HP and statuses reflect those actions. Ally actors cover more kinds;
     * for enemy actors only kinds 1 and 2 change anything.
     */
    private void applyAllActions() {
        for (int i = 0; i < actionCount; i++) {
            BattleAction fx = actions[i];
            selectedUnit = (byte) findUnitIndex(fx.actorId);
            if (selectedUnit != -1) {
                if (selectedUnit < 6) {
                    if (fx.kind == 1) {
                        BattleUnit unit = findUnitById(fx.targets[0]);
                        if (fx.hits[0] == 1 && unit != null) {
                            int damage = fx.values[0];
                            unit.takeDamage(damage);
                            // Later hits reuse values[0]: with comboMode 0 each halves it, so 100
                            // over three hits deals 100, 50 and 25, while any other comboMode
                            // deals 100 three times.
                            for (int hit = 1; hit < fx.hitCount; hit++) {
                                if (fx.comboMode == 0) {
                                    damage /= 2;
                                }
                                unit.takeDamage(damage);
                            }
                            // Both extra types cost the attacker extraValues[0] here.
                            if (fx.extraTypes[0] == 1) {
                                int extra = fx.extraValues[0];
                                allyUnits[selectedUnit].takeDamage(extra);
                            } else if (fx.extraTypes[0] == 2) {
                                int extra = fx.extraValues[0];
                                allyUnits[selectedUnit].takeDamage(extra);
                            }
                        }
                    } else if (fx.kind == 2) {
                        applyEffectData(fx);
                    } else if (fx.kind == 3) {
                        findUnitById(fx.targets[0]).restoreHp(fx.values[0]);
                    } else if (fx.kind == 5) {
                        summonPet(selectedUnit);
                    } else if (fx.kind == 6) {
                        recallPet(selectedUnit);
                    } else if (fx.kind == 8) {
                        removeCaught(fx.targets[0]);
                    } else if (fx.kind == 9) {
                        queueRun(1, selectedUnit);
                    } else if (fx.kind == 10) {
                        applyEffectData(fx);
                    }
                } else if (fx.kind == 1) {
                    BattleUnit unit = findUnitById(fx.targets[0]);
                    if (fx.hits[0] == 1 && unit != null) {
                        int damage = fx.values[0];
                        unit.takeDamage(damage);
                        for (int hit = 1; hit < fx.hitCount; hit++) {
                            if (fx.comboMode == 0) {
                                damage /= 2;
                            }
                            unit.takeDamage(damage);
                        }
                        if (fx.extraTypes[0] == 1) {
                            int extra = fx.extraValues[0];
                            enemyUnits[selectedUnit - 6].takeDamage(extra);
                        } else if (fx.extraTypes[0] == 2) {
                            int extra = fx.extraValues[0];
                            enemyUnits[selectedUnit - 6].takeDamage(extra);
                        }
                    }
                } else if (fx.kind == 2) {
                    applyEffectData(fx);
                } else {
                    byte kind = fx.kind;
                }
            }
        }
    }

    /**
     * Builds a unit, attaches it to the engine and stores it by server slot, with slots 1-6 and
     * 7-12 both mapping to indices 0-5. Odd slots take the first column (slotX3 for allies, slotX1
     * for enemies) and even slots the second, two slots per row, so ally slot 9 becomes index 2 at
     * slotX3, slotY2. A slot outside 1-12 gives a unit that is returned but not stored.
     */
    private BattleUnit createUnit(int id, int slot, String name, boolean isAlly, int type) {
        BattleUnit unit = new BattleUnit(id, type, slot, name, isAlly);
        unit.attachTo(game, this);
        int gridPos = slot - 1;
        if (slot > 6) {
            gridPos = slot - 7;
        }
        if (gridPos < 0 || gridPos >= allyUnits.length) {
            return unit;
        }
        if (isAlly) {
            allyUnits[gridPos] = unit;
            if (slot == 1 || slot == 7) {
                allyUnits[gridPos].setPosition(slotX3, slotY1);
            } else if (slot == 2 || slot == 8) {
                allyUnits[gridPos].setPosition(slotX4, slotY1);
            } else if (slot == 3 || slot == 9) {
                allyUnits[gridPos].setPosition(slotX3, slotY2);
            } else if (slot == 4 || slot == 10) {
                allyUnits[gridPos].setPosition(slotX4, slotY2);
            } else if (slot == 5 || slot == 11) {
                allyUnits[gridPos].setPosition(slotX3, slotY3);
            } else {
                allyUnits[gridPos].setPosition(slotX4, slotY3);
            }
        } else {
            enemyUnits[gridPos] = unit;
            if (slot == 1 || slot == 7) {
                enemyUnits[gridPos].setPosition(slotX1, slotY1);
            } else if (slot == 2 || slot == 8) {
                enemyUnits[gridPos].setPosition(slotX2, slotY1);
            } else if (slot == 3 || slot == 9) {
                enemyUnits[gridPos].setPosition(slotX1, slotY2);
            } else if (slot == 4 || slot == 10) {
                enemyUnits[gridPos].setPosition(slotX2, slotY2);
            } else if (slot == 5 || slot == 11) {
                enemyUnits[gridPos].setPosition(slotX1, slotY3);
            } else {
                enemyUnits[gridPos].setPosition(slotX2, slotY3);
            }
        }
        return unit;
    }

    /**
     * Appends a kind-1 entry, a rising number drawn by drawFxAnim for 8 frames. Entry objects are
     * reused in place, and new entries are dropped while ten are live.
     */
    private void queueSwingAnim(int x, int y, int value) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 1;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            fxQueue[animCount].frame = 0;
            fxQueue[animCount].value = value;
            animCount++;
        }
    }

    /**
     * For the first 7 ticks a circle grows by 20 pixels of radius per tick, so tick 3 gives 60;
     * from tick 8 the whole screen is framed, and the caption is centred either way.
     */
    private void drawStartScreen(Graphics g) {
        g.setColor(16777215);
        int centerX = MainCanvas.screenWidth / 2;
        int centerY = MainCanvas.screenHeight / 2;
        int radius = tickCounter * 20;
        if (tickCounter < 8) {
            g.setColor(0);
            Tools.fillCircle(g, centerX, centerY, radius);
        } else {
            Tools.drawFramedRect(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, 0, 0);
        }
        g.setColor(16777215);
        g.drawString("\u8fdb\u5165\u6218\u6597", centerX - Tools.stringWidth("\u8fdb\u5165\u6218\u6597") / 2, centerY, 20);
    }

    private void drawIconAt(Graphics g, int value, int x, int y) {
        GameEngine.drawBigClock(g, x, y, value);
    }

    /**
     * Splits value into digits least significant first, then draws them in reverse, so 305 comes
     * out 3, 0, 5 left to right, each cell digitWidth wide from the strip row srcY and raised 3
     * pixels per frame. Zero yields one 0 cell, and a negative value skips the loop and draws one
     * cell at offset (9 - value) digit widths. A negative frame draws nothing.
     */
    private void drawNumber(Graphics g, int srcY, int x, int y, int value, int frame) {
        if (frame >= 0) {
            int digitCount = 0;
            int rest = value;
            while (rest > 0) {
                int digit = rest % 10;
                digitBuf[digitCount] = (byte) digit;
                rest /= 10;
                digitCount++;
            }
            // The digit loop produced nothing for 0, so one zero digit is supplied.
            if (value == 0) {
                digitCount = 1;
                digitBuf[0] = 0;
            }
            if (MainCanvas.layoutMode == 0) {}
            int digitWidth;
            int digitHeight;
            // Cells are 14 by 17 in layout 1 and 20 by 22 otherwise, matching the row offsets
            // callers pass in srcY.
            if (MainCanvas.layoutMode == 1) {
                digitWidth = 14;
                digitHeight = 17;
            } else {
                digitHeight = 22;
                digitWidth = 20;
            }
            if (rest < 0) {
                Tools.drawImageClipped(g, numberImage, digitWidth * 9 - rest * digitWidth, srcY, digitWidth, digitHeight, x, y);
                return;
            }
            for (int i = 0; i < digitCount; i++) {
                Tools.drawImageClipped(g, numberImage, digitBuf[digitCount - 1 - i] * digitWidth, srcY, digitWidth, digitHeight, x, y - frame * 3);
                x += digitWidth;
            }
            return;
        }
    }

    /**
     * Counts down every timed status once per round, called from startRound. A buff ends when
     * buffTurns reaches 0, and each flag bit has its own counter (0x10 specialCounterAlt, 4
     * slowTurns, 1 shieldTurns, 8 blindTurns, 2 sealTurns) that clears the bit when it hits
     * exactly zero. specialMode 2 and 3 kill the unit when their counter runs out.
     */
    private void tickUnitStatus(BattleUnit unit) {
        if (unit.buffType > 0) {
            unit.buffTurns--;
            if (unit.buffTurns == 0) {
                unit.buffType = 0;
            }
        }
        if ((unit.statusFlags & 0x10) > 0) {
            unit.specialCounterAlt--;
            if (unit.specialCounterAlt == 0) {
                unit.statusFlags &= ~0x10;
            }
        }
        if ((unit.statusFlags & 4) > 0) {
            unit.slowTurns--;
            if (unit.slowTurns == 0) {
                // Dropping bit 4 restores maxHp from baseMaxHp and lowers hp to it: hp 650 with
                // baseMaxHp 500 becomes 500.
                unit.statusFlags &= ~4;
                unit.maxHp = unit.baseMaxHp;
                if (unit.hp >= unit.maxHp) {
                    unit.hp = unit.maxHp;
                }
            }
        }
        if ((unit.statusFlags & 1) > 0) {
            unit.shieldTurns--;
            if (unit.shieldTurns == 0) {
                unit.statusFlags &= ~1;
            }
        }
        if ((unit.statusFlags & 8) > 0) {
            unit.blindTurns--;
            if (unit.blindTurns == 0) {
                unit.statusFlags &= ~8;
            }
        }
        if ((unit.statusFlags & 2) > 0) {
            unit.sealTurns--;
            if (unit.sealTurns == 0) {
                unit.statusFlags &= ~2;
            }
        }
        if (unit.specialMode == 2 || unit.specialMode == 3) {
            unit.specialCounter--;
            if (unit.specialCounter == 0) {
                unit.die();
            }
        }
    }

    /**
     * Kind 13: creates the shared cast widget on first use; skill 200 queues the enemy escape pair
     * instead of the cast pair. Ends at tick 10.
     */
    private void applyCastEffect(BattleAction effectData) {
        if (castEffect == null) {
            castEffect = new Widget();
            castEffect.load("cast", "cast");
            castEffect.setSpeed(0);
            castEffect.setLooping(false);
        }
        if (effectData.skillId == 200) {
            queueEscape(1, selectedUnit);
        } else {
            queueCast(1, selectedUnit);
        }
        queueEnd(10);
    }

    /**
     * Kind-4 entry: the text is drawn centred at y 100 for 20 frames.
     */
    private void queueMessage(String text) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 4;
            fxQueue[animCount].text = text;
            animCount++;
        }
    }

    /**
     * Empties one slot; finishRound uses it for dead role-2 units.
     */
    private void clearUnitSlot(boolean isAlly, int slotIndex) {
        if (isAlly) {
            allyUnits[slotIndex] = null;
        } else {
            enemyUnits[slotIndex] = null;
        }
    }

    /**
     * Draws from row 0 of the number strip, 8 pixels left and 64 above the anchor; returns true on
     * the eighth frame so the caller removes the entry.
     */
    private boolean drawFxAnim(Graphics g, AnimEntry fx) {
        drawNumber(g, 0, fx.x - 8, fx.y - 64, fx.value, fx.frame);
        fx.frame++;
        return fx.frame == 8;
    }

    /**
     * Same placement as createUnit for a unit already built, using its unitId as the slot number;
     * returns the stored unit, or the unit itself when the number is out of range.
     */
    private BattleUnit placeUnit(BattleUnit unit) {
        byte gridPos = unit.unitId;
        int index = gridPos - 1;
        if (gridPos > 6) {
            index = gridPos - 7;
        }
        if (index < 0 || index >= allyUnits.length) {
            return unit;
        }
        BattleUnit placed;
        if (unit.isAlly) {
            allyUnits[index] = unit;
            if (gridPos == 1 || gridPos == 7) {
                allyUnits[index].setPosition(slotX3, slotY1);
            } else if (gridPos == 2 || gridPos == 8) {
                allyUnits[index].setPosition(slotX4, slotY1);
            } else if (gridPos == 3 || gridPos == 9) {
                allyUnits[index].setPosition(slotX3, slotY2);
            } else if (gridPos == 4 || gridPos == 10) {
                allyUnits[index].setPosition(slotX4, slotY2);
            } else if (gridPos == 5 || gridPos == 11) {
                allyUnits[index].setPosition(slotX3, slotY3);
            } else {
                allyUnits[index].setPosition(slotX4, slotY3);
            }
            placed = allyUnits[index];
        } else {
            enemyUnits[index] = unit;
            if (gridPos == 1 || gridPos == 7) {
                enemyUnits[index].setPosition(slotX1, slotY1);
            } else if (gridPos == 2 || gridPos == 8) {
                enemyUnits[index].setPosition(slotX2, slotY1);
            } else if (gridPos == 3 || gridPos == 9) {
                enemyUnits[index].setPosition(slotX1, slotY2);
            } else if (gridPos == 4 || gridPos == 10) {
                enemyUnits[index].setPosition(slotX2, slotY2);
            } else if (gridPos == 5 || gridPos == 11) {
                enemyUnits[index].setPosition(slotX1, slotY3);
            } else {
                enemyUnits[index].setPosition(slotX2, slotY3);
            }
            placed = enemyUnits[index];
        }
        return placed;
    }

    /**
     * Like queueSkillAnim but into bubbleQueue, which drawBubbles paints beneath the units;
     * processMoves routes skills 155 and 156 here. A full queue drops the entry.
     */
    private void queueSpellEffect(int x, int y, int effectId) {
        if (bubbleCount < 3) {
            if (bubbleQueue[bubbleCount] == null) {
                bubbleQueue[bubbleCount] = new AnimEntry(this);
            }
            bubbleQueue[bubbleCount].kind = 8;
            bubbleQueue[bubbleCount].x = (short) x;
            bubbleQueue[bubbleCount].y = (short) y;
            bubbleQueue[bubbleCount].effect = createSkillEffect(effectId);
            bubbleCount++;
        }
    }

    /**
     * Drawn during state 1 while loadStep works through its ticks.
     */
    private void drawLoading(Graphics g) {
        int centerX = MainCanvas.screenWidth / 2;
        int centerY = MainCanvas.screenHeight / 2;
        Tools.drawFramedRect(g, 0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight, 0, 0);
        g.setColor(16777215);
        g.drawString("\u8bfb\u53d6\u6570\u636e...", centerX - Tools.stringWidth("\u8bfb\u53d6\u6570\u636e...") / 2, centerY, 20);
    }

    /**
     * Kind 14: after the cast, each unit parsed from the packet is stored by placeUnit, prepared,
     * and shows its tip text when it has one. Ends at tick 10.
     */
    private void applyItemEffect(BattleAction effectData) {
        if (castEffect == null) {
            castEffect = new Widget();
            castEffect.load("cast", "cast");
            castEffect.setSpeed(0);
            castEffect.setLooping(false);
        }
        queueCast(1, selectedUnit);
        for (int i = 0; i < effectData.unitCount; i++) {
            BattleUnit unit = placeUnit(effectData.units[i]);
            unit.prepare();
            if (unit.tip != null && unit.tip.length() != 0) {
                unit.showChat(unit.tip);
            }
        }
        queueEnd(10);
    }

    /**
     * draw paints the text for five frames, centred 40 pixels above mid-screen.
     */
    private void showMessage(String message) {
        this.message = message;
        messageTimer = 5;
    }

    /**
     * Uses the second row of the number strip (y 22, or 17 in layout 1) for kind-10 entries, which
     * processMoves queues for MP drain; same 8-frame life as drawFxAnim.
     */
    private boolean drawBubbleAnim(Graphics g, AnimEntry fx) {
        int srcY = 22;
        if (MainCanvas.layoutMode == 0) {}
        drawNumber(g, MainCanvas.layoutMode == 1 ? 17 : srcY, fx.x - 8, fx.y - 64, fx.value, fx.frame);
        fx.frame++;
        return fx.frame == 8;
    }

    /**
     * Kind 2, drawn with the shared hitEffect and removed when that widget finishes.
     */
    private void queueHitAnim(int x, int y) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 2;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            animCount++;
        }
    }

    /**
     * Kind-8 entry with its own effect widget; skills 2, 5, 6, 12, 17 and 18 also get an overlay
     * that drawOverlays paints before the units.
     */
    private void queueSkillAnim(int x, int y, int skillId) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 8;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            fxQueue[animCount].effect = createSkillEffect(skillId);
            if (skillId == 2 || skillId == 5 || skillId == 6 || skillId == 12 || skillId == 17 || skillId == 18) {
                fxQueue[animCount].overlay = createSkillOverlay(skillId);
            }
            animCount++;
        }
    }

    /**
     * Player skill list for menuState 5; the three headers match the columns drawItemSelected
     * fills. A guide arrow appears when guide B is 2 on the player's turn or guide C is 2 on the
     * pet's.
     */
    private void drawSkillDialog(Graphics g) {
        MainCanvas.getInstance();
        MainCanvas.drawDialogFrame(g, "\u4eba\u7269\u6280\u80fd", "\u786e\u5b9a", "\u8fd4\u56de");
        game.drawInfoBox(g, Tools.subY, Tools.buttonX, "\u6280\u80fd\u540d\u79f0", 20);
        game.drawInfoBox(g, Tools.buttonY, Tools.buttonX, "\u6cd5  \u529b", 20);
        game.drawInfoBox(g, Tools.buttonW, Tools.buttonX, "\u76ee  \u6807", 20);
        if (selectPanel != null) {
            selectPanel.draw(g);
        }
        MainCanvas.drawGrid(g);
        if (guideTypeB == 2 && playerTurn) {
            game.drawGuideArrow2(g, Tools.buttonY, Tools.buttonX + Tools.rowSize, "\u70b9\u51fb\u9009\u62e9\u4eba\u7269\u6280\u80fd");
        } else if (guideTypeC == 2 && !playerTurn) {
            game.drawGuideArrow2(g, Tools.buttonY, Tools.buttonX + Tools.rowSize, "\u70b9\u51fb\u9009\u62e9\u5ba0\u7269\u6280\u80fd");
        }
    }

    /**
     * State 5: the field plus a centred waiting caption at y 100; the watching flag is not used
     * here.
     */
    private void drawWaitScreen(Graphics g, boolean watching) {
        drawBattleBg(g);
        drawEnemyUnits(g);
        drawAllyUnits(g);
        drawUnitInfo(g);
        g.setColor(16777215);
        int textW = Tools.stringWidth("\u7b49\u5f85\u5bf9\u65b9\u884c\u52a8...");
        g.drawString("\u7b49\u5f85\u5bf9\u65b9\u884c\u52a8...", (MainCanvas.screenWidth - textW) / 2, 100, 20);
    }

    /**
     * Builds moves for kinds 2 and 10 by skill id range: below 50 damage, 50-99 buffType, 100-149
     * status flags, then single ids. Buffs, flags and MP cost are written at once, while damage,
     * healing and visuals wait for their moves. Skills 21 and 23 open with a special attack
     * instead of a cast, and 201 opens with neither.
     */
    private void applySkill(BattleAction effectData) {
        BattleUnit actor;
        if (selectedUnit < 6) {
            actor = allyUnits[selectedUnit];
        } else {
            actor = enemyUnits[selectedUnit - 6];
        }
        short skill = effectData.skillId;
        if (skill != 21 && skill != 23) {
            if (skill != 201) {
                queueCast(1, selectedUnit);
            }
        } else {
            queueSpecialAttack(1, selectedUnit);
        }
        actor.spendMp(effectData.mpCost);
        if (castEffect == null) {
            castEffect = new Widget();
            castEffect.load("cast", "cast");
            castEffect.setSpeed(0);
            castEffect.setLooping(false);
        }
        // First effect tick: the actor's action delay plus one, or the cast length plus one. A
        // cast of 6 frames puts every hit at tick 7, and the end move follows the effect's
        // duration from there, or comes at tick 17 with no effect widget.
        int delay = actor.getActionDelay();
        int startTime;
        if (delay > 0) {
            startTime = delay + 1;
        } else {
            startTime = castEffect.getLength(0) + 1;
        }
        Widget effect;
        if (skill != 21 && skill != 23 && skill != 201) {
            effect = createSkillEffect(skill);
        } else {
            effect = null;
        }
        // Damage skills: 21 and 23 play the plain hit only on a hit, others the skill effect on
        // every target. Misses show label 1 on the target, counters label 2 on the caster,
        // extraTypes 1 hurts the caster, and guard values send the partner in as in melee.
        if (skill < 50) {
            for (int i = 0; i < effectData.targetCount; i++) {
                int target = findUnitIndex(effectData.targets[i]);
                if (target != -1) {
                    BattleUnit targetUnit = target < 6 ? allyUnits[target] : enemyUnits[target - 6];
                    int damage = effectData.values[i];
                    if (skill != 21 && skill != 23) {
                        queueSkillHit(startTime, target, skill);
                    } else if (effectData.hits[i] == 1) {
                        queueHit(startTime, target);
                    }
                    if (effectData.hits[i] == 1) {
                        queueDamage(startTime, target, damage);
                    }
                    if (effectData.extraTypes[i] == 1) {
                        queueDamage(startTime, selectedUnit, effectData.extraValues[i]);
                    }
                    if (effectData.hits[i] == 0) {
                        queueLabel(startTime, target, 1);
                    }
                    if (effectData.counters[i] == 1) {
                        queueLabel(startTime, selectedUnit, 2);
                    }
                    if (effectData.guardValues[i] > 0) {
                        queueGuard(startTime, partnerIndex(target), targetUnit.unitId);
                        queueHit(startTime, partnerIndex(target));
                        queueDamage(startTime, partnerIndex(target), effectData.guardValues[i]);
                    }
                }
            }
        } else if (skill < 100) {
            // 50-54 sets buffType 1, 55-58 buffType 2 with extraValue kept as the damage
            // applyPoisonDamage queues each round plus one dose now, 59-62 buffType 3, 63-66
            // buffType 4 and 67-99 buffType 5; values[i] is the turn count and only hits apply.
            if (skill < 55) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    if (effectData.hits[i] == 1) {
                        BattleUnit buffUnit = findUnitById(effectData.targets[i]);
                        if (buffUnit != null) {
                            buffUnit.buffType = 1;
                            buffUnit.buffTurns = (byte) effectData.values[i];
                        }
                    }
                }
            } else if (skill < 59) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    if (effectData.hits[i] == 1) {
                        int buffTarget = findUnitIndex(effectData.targets[i]);
                        if (buffTarget != -1) {
                            BattleUnit buffUnit = findUnitById(effectData.targets[i]);
                            if (buffUnit != null) {
                                buffUnit.buffType = 2;
                                buffUnit.buffTurns = (byte) effectData.values[i];
                                buffUnit.extraValue = effectData.extraValues[i];
                                queueDamage(startTime, buffTarget, effectData.extraValues[i]);
                            }
                        }
                    }
                }
            } else if (skill < 63) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    if (effectData.hits[i] == 1) {
                        BattleUnit buffUnit = findUnitById(effectData.targets[i]);
                        if (buffUnit != null) {
                            buffUnit.buffType = 3;
                            buffUnit.buffTurns = (byte) effectData.values[i];
                        }
                    }
                }
            } else if (skill < 67) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    if (effectData.hits[i] == 1) {
                        BattleUnit buffUnit = findUnitById(effectData.targets[i]);
                        if (buffUnit != null) {
                            buffUnit.buffType = 4;
                            buffUnit.buffTurns = (byte) effectData.values[i];
                        }
                    }
                }
            } else {
                for (int i = 0; i < effectData.targetCount; i++) {
                    if (effectData.hits[i] == 1) {
                        BattleUnit buffUnit = findUnitById(effectData.targets[i]);
                        if (buffUnit != null) {
                            buffUnit.buffType = 5;
                            buffUnit.buffTurns = (byte) effectData.values[i];
                        }
                    }
                }
            }
            for (int i = 0; i < effectData.targetCount; i++) {
                int buffTarget = findUnitIndex(effectData.targets[i]);
                if (buffTarget != -1) {
                    queueSkillHit(startTime, buffTarget, skill);
                }
            }
        } else if (skill < 150) {
            // 100-104 set bit 1, 105-108 bit 2, 109-112 bit 4, 113-116 bit 8 and 117-120 bit 0x10,
            // each lasting values[i] rounds in tickUnitStatus.
            if (skill < 105) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    BattleUnit statusUnit = findUnitById(effectData.targets[i]);
                    if (statusUnit != null) {
                        statusUnit.statusFlags |= 1;
                        statusUnit.shieldTurns = (byte) effectData.values[i];
                    }
                }
            } else if (skill < 109) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    BattleUnit statusUnit = findUnitById(effectData.targets[i]);
                    if (statusUnit != null) {
                        statusUnit.statusFlags |= 2;
                        statusUnit.sealTurns = (byte) effectData.values[i];
                    }
                }
            } else if (skill < 113) {
                // For 109-112, values[i] 0 only heals extraValues[i]; otherwise the unit gets bit
                // 4, heals, and raises maxHp by the same amount after saving the old value in
                // baseMaxHp, which tickUnitStatus restores. A missing unit in that branch returns
                // before the end move is queued.
                for (int i = 0; i < effectData.targetCount; i++) {
                    BattleUnit statusUnit = findUnitById(effectData.targets[i]);
                    if (effectData.values[i] == 0) {
                        int hpTarget = findUnitIndex(effectData.targets[i]);
                        if (hpTarget != -1) {
                            queueHpRestore(startTime, hpTarget, effectData.extraValues[i]);
                        }
                    } else {
                        if (statusUnit == null) {
                            return;
                        }
                        statusUnit.statusFlags |= 4;
                        statusUnit.slowTurns = (byte) effectData.values[i];
                        int hpTarget = findUnitIndex(effectData.targets[i]);
                        if (hpTarget != -1) {
                            queueHpRestore(startTime, hpTarget, effectData.extraValues[i]);
                            statusUnit.baseMaxHp = statusUnit.maxHp;
                            statusUnit.maxHp += effectData.extraValues[i];
                        }
                    }
                }
            } else if (skill < 117) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    BattleUnit statusUnit = findUnitById(effectData.targets[i]);
                    if (statusUnit != null) {
                        statusUnit.statusFlags |= 8;
                        statusUnit.blindTurns = (byte) effectData.values[i];
                    }
                }
            } else if (skill < 121) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    BattleUnit statusUnit = findUnitById(effectData.targets[i]);
                    if (statusUnit != null) {
                        statusUnit.statusFlags |= 0x10;
                        statusUnit.specialCounterAlt = (byte) effectData.values[i];
                    }
                }
            } else if (skill == 121) {
                // Skill 121 heals the target by values[0] and costs the caster extraValues[0] HP
                // immediately.
                int hitTarget = findUnitIndex(effectData.targets[0]);
                if (hitTarget != -1) {
                    queueHpRestore(startTime, hitTarget, effectData.values[0]);
                    actor.takeDamage(effectData.extraValues[0]);
                }
            }
            for (int i = 0; i < effectData.targetCount; i++) {
                int statusTarget = findUnitIndex(effectData.targets[i]);
                if (statusTarget == -1) {
                    continue;
                }
                queueSkillHit(startTime, statusTarget, skill);
            }
        } else if (skill == 151) {
            // Skill 151 clears every status bit on the units it hits.
            for (int i = 0; i < effectData.targetCount; i++) {
                int clearTarget = findUnitIndex(effectData.targets[i]);
                if (clearTarget != -1) {
                    queueSkillHit(startTime, clearTarget, skill);
                    if (effectData.hits[i] == 1) {
                        BattleUnit clearUnit = findUnitById(effectData.targets[i]);
                        if (clearUnit != null) {
                            clearUnit.statusFlags = 0;
                        }
                    }
                }
            }
        } else if (skill == 152) {
            // Skill 152 damages one target by values[0] and heals the caster by extraValues[0] at
            // the same tick.
            int stealTarget = findUnitIndex(effectData.targets[0]);
            if (stealTarget == -1) {
                return;
            }
            queueSkillHit(startTime, stealTarget, skill);
            queueDamage(startTime, stealTarget, effectData.values[0]);
            queueHpRestore(startTime, selectedUnit, effectData.extraValues[0]);
        } else if (skill == 153) {
            // Skill 153 brings the caster's HP down to values[i] by queueing damage of hp -
            // values[i] (hp 800 and value 200 give 600) and shows an MP drain of extraValues[i] on
            // the target.
            for (int i = 0; i < effectData.targetCount; i++) {
                int sacrificeTarget = findUnitIndex(effectData.targets[i]);
                if (sacrificeTarget != -1) {
                    queueSkillHit(startTime, sacrificeTarget, skill);
                    findUnitById(effectData.targets[i]);
                    BattleUnit source = selectedUnit < 6 ? allyUnits[selectedUnit] : enemyUnits[selectedUnit - 6];
                    queueDamage(startTime, selectedUnit, source.hp - effectData.values[i]);
                    queueMpDrain(startTime, sacrificeTarget, effectData.extraValues[i]);
                }
            }
        } else if (skill == 154) {
            // Skills 154 to 158 only queue their visual here; 155 to 157 take effect in
            // applySkillBuff when their effect finishes.
            for (int i = 0; i < effectData.targetCount; i++) {
                int lifeTarget = findUnitIndex(effectData.targets[i]);
                if (lifeTarget != -1) {
                    queueSkillHit(startTime, lifeTarget, skill);
                }
            }
        } else if (skill == 155) {
            int auraTarget = findUnitIndex(effectData.targets[0]);
            if (auraTarget == -1) {
                return;
            }
            queueSkillHit(startTime, auraTarget, skill);
        } else if (skill == 156) {
            int curseTarget = findUnitIndex(effectData.targets[0]);
            if (curseTarget == -1) {
                return;
            }
            queueSkillHit(startTime, curseTarget, skill);
        } else if (skill == 157) {
            int deathTarget = findUnitIndex(effectData.targets[0]);
            if (deathTarget == -1) {
                return;
            }
            queueSkillHit(startTime, deathTarget, skill);
        } else if (skill == 158) {
            int blessTarget = findUnitIndex(effectData.targets[0]);
            if (blessTarget == -1) {
                return;
            }
            queueSkillHit(startTime, blessTarget, skill);
        } else if (skill == 201) {
            // Skill 201 queues per target a type-22 move at the first tick, cast moves one tick
            // later and, on a hit, the blow and damage two ticks after that.
            for (int i = 0; i < effectData.targetCount; i++) {
                int burstTarget = findUnitIndex(effectData.targets[i]);
                if (burstTarget != -1) {
                    if (burstTarget < 6) {
                        BattleUnit targetUnit = allyUnits[burstTarget];
                    } else {
                        BattleUnit targetUnit = enemyUnits[burstTarget - 6];
                    }
                    int damage = effectData.values[i];
                    queueBloodBurst(startTime, selectedUnit, burstTarget);
                    queueCast(startTime + 1, selectedUnit);
                    if (effectData.hits[i] == 1) {
                        queueHit(startTime + 3, burstTarget);
                        queueDamage(startTime + 3, burstTarget, damage);
                    }
                }
            }
        }
        if (effect != null) {
            queueEnd(effect.getDuration(0) + startTime);
        } else {
            queueEnd(startTime + 10);
        }
    }

    private void showPopup(String text) {
        PopupDialog.getInstance().show(text);
        hasMessage = true;
    }

    /**
     * Watching only reports finished. Otherwise an empty slot for the player's own unit, cleared
     * by a successful run or by removeUnit, ends the battle as a loss and notifies the player
     * data.
     */
    private boolean checkFinished(boolean watching) {
        boolean result;
        if (watching) {
            result = finished;
        } else {
            if (allyUnits[mainUnitIndex] == null) {
                finished = true;
                resultType = 0;
                GameEngine.getPlayer().onBattleEnd();
            }
            result = finished;
        }
        return result;
    }

    /**
     * Kind 3, drawn with hitEffectAlt, the hit widget loaded at speed 1.
     */
    private void queueHitAltAnim(int x, int y) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 3;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            animCount++;
        }
    }

    /**
     * Kind 9: an image picked by labelType 1 to 3, rising 3 pixels a frame for 10 frames.
     */
    private void queueLabelAnim(int x, int y, int labelType) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 9;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            fxQueue[animCount].value = labelType;
            animCount++;
        }
    }

    /**
     * Pet skill list for menuState 7; same columns as the player list but with no guide arrows.
     */
    private void drawPetSkillDialog(Graphics g) {
        MainCanvas.getInstance();
        MainCanvas.drawDialogFrame(g, "\u5ba0\u7269\u6280\u80fd", "\u786e\u5b9a", "\u8fd4\u56de");
        game.drawInfoBox(g, Tools.subY, Tools.buttonX, "\u6280\u80fd\u540d\u79f0", 20);
        game.drawInfoBox(g, Tools.buttonY, Tools.buttonX, "\u6cd5  \u529b", 20);
        game.drawInfoBox(g, Tools.buttonW, Tools.buttonX, "\u76ee  \u6807", 20);
        if (selectPanel != null) {
            selectPanel.draw(g);
        }
        MainCanvas.drawGrid(g);
    }

    /**
     * The first switch paints the sub-screen and the second the countdown clock. Menus 1 and 2
     * mark the targeted enemy with an arrow that bobs one pixel on alternate ticks, with its name
     * above; sprites taller than 60 are treated as 60.
     */
    private void drawActionMenu(Graphics g, boolean watching) {
        switch (menuState) {
            case 1:
                drawField(g);
                drawCommandBar(g, watching);
                if (enemyUnits[targetIndex] != null) {
                    short markerX = enemyUnits[targetIndex].posX;
                    int baseY = enemyUnits[targetIndex].posY;
                    int markerY;
                    if (enemyUnits[targetIndex].getHeight() > 60) {
                        baseY -= 20;
                        markerY = baseY - 60 - tickCounter % 2;
                    } else {
                        baseY -= 20;
                        markerY = baseY - enemyUnits[targetIndex].getHeight() - tickCounter % 2;
                    }
                    Tools.drawImageClipped(g, game.arrowImage, 64, 0, 15, 27, markerX - 6, markerY);
                    g.setColor(255, 255, 255);
                    int nameX = markerX - Tools.stringWidth(enemyUnits[targetIndex].name) / 2;
                    g.drawString(enemyUnits[targetIndex].name, nameX, markerY - 10, 36);
                }
                break;
            case 2:
                {
                    drawField(g);
                    drawCommandBar(g, watching);
                    short markerX = enemyUnits[targetIndex].posX;
                    int baseY = enemyUnits[targetIndex].posY;
                    int markerY;
                    if (enemyUnits[targetIndex].getHeight() > 60) {
                        baseY -= 20;
                        markerY = baseY - 60 - tickCounter % 2;
                    } else {
                        baseY -= 20;
                        markerY = baseY - enemyUnits[targetIndex].getHeight() - tickCounter % 2;
                    }
                    Tools.drawImageClipped(g, game.arrowImage, 64, 0, 15, 27, markerX - 6, markerY);
                    g.setColor(255, 255, 255);
                    int nameX = markerX - Tools.stringWidth(enemyUnits[targetIndex].name) / 2;
                    g.drawString(enemyUnits[targetIndex].name, nameX, markerY - 10, 36);
                    // Adds a guide arrow over the default target only when guide B is 2, 0 or 7 on
                    // the player's turn, or guide C is 2 or 0 on the pet's.
                    if ((guideTypeB != 2 && guideTypeB != 0 && guideTypeB != 7 || !playerTurn)
                            && (guideTypeC != 2 && guideTypeC != 0 || playerTurn)) {
                        break;
                    }
                    int guideTarget = findDefaultTarget();
                    int guideX = enemyUnits[guideTarget].posX;
                    int guideBaseY = enemyUnits[guideTarget].posY;
                    int guideY;
                    if (enemyUnits[guideTarget].getHeight() > 60) {
                        guideY = guideBaseY - 20 - 60;
                    } else {
                        guideBaseY -= 20;
                        guideY = guideBaseY - enemyUnits[guideTarget].getHeight();
                    }
                    guideX -= 16;
                    game.drawGuideArrow3(g, guideX, guideY, "\u70b9\u51fb\u9009\u62e9\u654c\u65b9\u5bf9\u8c61");
                    break;
                }
            case 3:
                drawItemMenu(g);
                break;
            case 4:
                {
                    // Menu 4 marks an ally: role-1 units use height 60, others their sprite height
                    // capped at 80; layout 1 leaves the command bar out. Guide 1 on either turn
                    // adds an arrow near the player's own unit.
                    drawField(g);
                    if (MainCanvas.layoutMode != 1) {
                        drawCommandBar(g, watching);
                    }
                    int markerX = allyUnits[targetIndex].posX;
                    int markerY = allyUnits[targetIndex].posY;
                    int height;
                    if (allyUnits[targetIndex].role == 1) {
                        height = 60;
                    } else {
                        height = allyUnits[targetIndex].getHeight();
                    }
                    int offset = height > 80 ? 80 : height;
                    Image marker = game.arrowImage;
                    markerX -= 6;
                    markerY -= 20;
                    Tools.drawImageClipped(g, marker, 64, 0, 15, 27, markerX, markerY - offset - tickCounter % 2);
                    if (guideTypeB == 1 && playerTurn || guideTypeC == 1 && !playerTurn) {
                        byte mainIndex = this.mainUnitIndex;
                        int guideX = allyUnits[mainIndex].posX;
                        int guideBaseY = allyUnits[mainIndex].posY;
                        int guideY;
                        if (allyUnits[targetIndex].getHeight() > 60) {
                            guideBaseY -= 20;
                            guideY = guideBaseY - 60;
                        } else {
                            guideBaseY -= 20;
                            guideY = guideBaseY - allyUnits[targetIndex].getHeight();
                        }
                        guideX -= 30;
                        game.drawGuideArrow(g, guideX, guideY, "\u70b9\u51fb\u5bf9\u8c61\u8fdb\u884c\u52a0\u8840");
                    }
                    break;
                }
            case 5:
                drawSkillDialog(g);
                break;
            case 6:
                drawSummonDialog(g);
                break;
            case 7:
                drawPetSkillDialog(g);
                break;
            default:
                break;
        }
        switch (menuState) {
            case 1:
            case 2:
            case 4:
                {
                    // Seconds left are 30, or 10 in battleType 24, minus whole elapsed seconds,
                    // floored at 0: 12.5 s elapsed shows 18. Grid and target menus put the clock
                    // near the top, lists and the bag lower down.
                    int seconds;
                    if (battleType == 24) {
                        seconds = (int) (10L - (System.currentTimeMillis() - turnStartTime) / 1000L);
                    } else {
                        seconds = (int) (30L - (System.currentTimeMillis() - turnStartTime) / 1000L);
                    }
                    if (seconds < 0) {
                        seconds = 0;
                    }
                    if (MainCanvas.layoutMode == 0) {
                        drawIconAt(g, seconds, 280, 40);
                        break;
                    }
                    if (MainCanvas.layoutMode == 1) {
                        drawIconAt(g, seconds, 190, 34);
                    }
                    break;
                }
            case 3:
            case 5:
            case 6:
            case 7:
                {
                    int seconds;
                    if (battleType == 24) {
                        seconds = (int) (10L - (System.currentTimeMillis() - turnStartTime) / 1000L);
                    } else {
                        seconds = (int) (30L - (System.currentTimeMillis() - turnStartTime) / 1000L);
                    }
                    if (seconds < 0) {
                        seconds = 0;
                    }
                    if (MainCanvas.layoutMode == 0) {
                        int clockX = (MainCanvas.isLandscape ? MainCanvas.offsetX : 0) + 370;
                        int clockY;
                        if (MainCanvas.isLandscape) {
                            clockY = MainCanvas.offsetY;
                        } else {
                            clockY = 0;
                        }
                        clockY += 440;
                        drawIconAt(g, seconds, clockX, clockY);
                        break;
                    }
                    if (MainCanvas.layoutMode == 1) {
                        drawIconAt(g, seconds, 200, 286);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Kind 11: a melee combo like kind 1 plus a cast mark, combo effect 2 on the target, and MP
     * spent at queue time. The move just queued is the cast mark for selectedUnit, so its unit's
     * action gives the unit the combo effect is drawn on. Timing matches executeCurrentAction:
     * first blow at 4, later ones 8 plus 3 ticks apart.
     */
    private void applyRepeatSkill(BattleAction effectData) {
        BattleUnit actor = selectedUnit < 6 ? allyUnits[selectedUnit] : enemyUnits[selectedUnit - 6];
        int target = findUnitIndex(effectData.targets[0]);
        if (target != -1) {
            BattleUnit targetUnit;
            if (target < 6) {
                targetUnit = allyUnits[target];
            } else {
                targetUnit = enemyUnits[target - 6];
            }
            queueMoveAttack(1, selectedUnit, target);
            queueCastMark(1, selectedUnit);
            BattleUnit hitUnit;
            if (moves[moveCount - 1].unit < 6) {
                hitUnit = findUnitById(allyUnits[moves[moveCount - 1].unit].action.targets[0]);
            } else {
                hitUnit = findUnitById(enemyUnits[moves[moveCount - 1].unit - 6].action.targets[0]);
            }
            if (hitUnit != null) {
                queueComboAnim(hitUnit.posX, hitUnit.posY, 2);
            }
            if (castEffect == null) {
                castEffect = new Widget();
                castEffect.load("cast", "cast");
                castEffect.setSpeed(0);
                castEffect.setLooping(false);
            }
            actor.spendMp(effectData.mpCost);
            if (effectData.hits[0] == 1) {
                int value = effectData.values[0];
                int total = 0 + value;
                if (effectData.hitType == 1) {
                    queueHitAlt(4, target);
                    queueLabel(4, selectedUnit, 2);
                } else if (effectData.hitType == 2) {
                    queueLabel(4, selectedUnit, 3);
                    queueHit(4, target);
                } else {
                    queueHit(4, target);
                }
                if (effectData.guardValues[0] > 0) {
                    queueGuard(4, partnerIndex(target), targetUnit.unitId);
                    queueHit(4, partnerIndex(target));
                    queueDamage(4, partnerIndex(target), effectData.guardValues[0]);
                }
                if (targetUnit.specialMode == 1) {
                    targetUnit.specialCounter--;
                    if (targetUnit.specialCounter == 0) {
                        targetUnit.die();
                    }
                }
                queueDamage(4, target, value);
                if (effectData.extraTypes[0] == 3) {
                    int extra = effectData.extraValues[0];
                    queueDamage(4, selectedUnit, extra);
                }
                int step = 4;
                for (int i = 1; i < effectData.hitCount; i++) {
                    step += 8;
                    queueMoveAttack(step, selectedUnit, target);
                    step += 3;
                    queueHit(step, target);
                    total += effectData.values[i];
                    queueDamage(step, target, effectData.values[i]);
                    if (targetUnit.specialMode == 1) {
                        targetUnit.specialCounter--;
                        if (targetUnit.specialCounter == 0) {
                            targetUnit.die();
                        }
                    }
                }
                if (effectData.extraTypes[0] == 1) {
                    int backStep = step + 8;
                    int extra = effectData.extraValues[0];
                    queueMoveBack(backStep, target);
                    step = backStep + 3;
                    queueDamage(step, selectedUnit, extra);
                } else if (effectData.extraTypes[0] == 2) {
                    int extra = effectData.extraValues[0];
                    queueDamage(step, selectedUnit, extra);
                }
                queueEnd(step + 8);
                return;
            }
            queueLabel(4, target, 1);
            queueMiss(4, target);
            queueEnd(14);
        }
    }

    /**
     * State 2: from the second tick, a finished battle goes to the result state; otherwise the
     * menu opens 3 s after the batch arrived, with the player's unit selected and the default
     * enemy targeted. Manual mode sends the hold request at once and auto mode leaves it to
     * tickAutoFight.
     */
    private void tickWait(boolean watching) {
        if (tickCounter >= 2) {
            if (checkFinished(watching)) {
                battleState = 7;
                tickCounter = 0;
            } else if (System.currentTimeMillis() - lastTickTime >= 3000L) {
                turnStartTime = System.currentTimeMillis();
                if (!watching) {
                    prepareMenu();
                }
                battleState = 3;
                menuState = 1;
                targetIndex = (byte) findDefaultTarget();
                selectedUnit = mainUnitIndex;
                autoFightStarted = false;
                if (!GameEngine.getPlayer().autoFight) {
                    game.sendHold();
                    autoFightStarted = true;
                }
            }
        }
    }

    /**
     * Loads the effect picture for a skill id by range. Below 150 nothing is loaded when effects
     * are off; from 150 a picture is fetched either way, with 155 and 157 taken through
     * getPictureFromRes. The result is set not to loop, so isFinished can retire its entry.
     */
    private Widget createSkillEffect(int skillId) {
        Widget effect = null;
        if (skillId < 50) {
            if (MainCanvas.effectsEnabled) {
                String name = "skill" + skillId;
                effect = PictureCache.getInstance().getPicture(name, name);
                effect.setFrame(0);
            }
        } else if (skillId < 100) {
            if (MainCanvas.effectsEnabled) {
                if (skillId < 55) {
                    effect = PictureCache.getInstance().getPicture("forget", "forget");
                } else if (skillId < 59) {
                    effect = PictureCache.getInstance().getPicture("poison", "poison");
                } else if (skillId < 63) {
                    effect = PictureCache.getInstance().getPicture("chaos", "chaos");
                } else if (skillId < 67) {
                    effect = PictureCache.getInstance().getPicture("sleep", "sleep");
                } else {
                    effect = PictureCache.getInstance().getPicture("stone", "stone");
                }
            }
        } else if (skillId < 150) {
            if (MainCanvas.effectsEnabled) {
                String name = "";
                if (skillId < 105) {
                    name = "assist1";
                } else if (skillId < 109) {
                    name = "assist2";
                } else if (skillId < 113) {
                    name = "assist3";
                } else if (skillId < 117) {
                    name = "assist4";
                } else if (skillId < 121) {
                    name = "assist5";
                } else if (skillId == 121) {
                    name = "assist3";
                }
                effect = PictureCache.getInstance().getPicture(name, name);
            }
        } else {
            String name = "skill" + skillId;
            if (skillId != 155 && skillId != 157) {
                effect = PictureCache.getInstance().getPicture(name, name);
            } else {
                effect = PictureCache.getInstance().getPictureFromRes(name, name);
            }
            effect.setFrame(0);
        }
        if (effect != null) {
            effect.setLooping(false);
        }
        return effect;
    }

    /**
     * Kind 5, drawn with the shared callEffect; its end triggers summonPet or recallPet.
     */
    private void queueCallAnim(int x, int y) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 5;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            animCount++;
        }
    }

    /**
     * Kind 10: an MP number on the second strip row, drawn by drawBubbleAnim.
     */
    private void queueBigNumberAnim(int x, int y, int value) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 10;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            fxQueue[animCount].frame = 0;
            fxQueue[animCount].value = value;
            animCount++;
        }
    }

    /**
     * Summon list for menuState 6 with name and level columns.
     */
    private void drawSummonDialog(Graphics g) {
        MainCanvas.getInstance();
        MainCanvas.drawDialogFrame(g, "\u53ec\u5524\u5ba0\u7269", "\u786e\u5b9a", "\u8fd4\u56de");
        game.drawInfoBox(g, Tools.subY, Tools.buttonX, "\u5ba0\u7269\u540d\u79f0", 20);
        game.drawInfoBox(g, Tools.buttonW, Tools.buttonX, "\u7b49  \u7ea7", 20);
        if (selectPanel != null) {
            selectPanel.draw(g);
        }
        MainCanvas.drawGrid(g);
    }

    /**
     * Bubbles and overlays go beneath the units; the side of selectedUnit is drawn last so the
     * actor stays on top, then info bars and animations.
     */
    private void drawBattleUi(Graphics g, boolean watching) {
        drawBattleBg(g);
        drawBubbles(g);
        drawOverlays(g);
        if (selectedUnit < 6) {
            drawEnemyUnits(g);
            drawAllyUnits(g);
        } else {
            drawAllyUnits(g);
            drawEnemyUnits(g);
        }
        drawUnitInfo(g);
        drawAnimations(g);
    }

    /**
     * Kind 12: cast, MP cost and skipNext, which makes prepareMenu and allActionsChosen pass over
     * the actor's next choice. Ends at tick 10.
     */
    private void applyBuff(BattleAction effectData) {
        BattleUnit actor;
        if (selectedUnit < 6) {
            actor = allyUnits[selectedUnit];
        } else {
            actor = enemyUnits[selectedUnit - 6];
        }
        if (castEffect == null) {
            castEffect = new Widget();
            castEffect.load("cast", "cast");
            castEffect.setSpeed(0);
            castEffect.setLooping(false);
        }
        queueCast(1, selectedUnit);
        actor.spendMp(effectData.mpCost);
        actor.skipNext = true;
        queueEnd(10);
    }

    /**
     * Sends the auto flag to the server as code 10 with 1 or 0. Turning it on also sets 35 auto
     * rounds and cuts the menu to button 10; both directions clear the guides.
     */
    private void setAutoFight(boolean autoOn) {
        PlayerData player = GameEngine.getPlayer();
        if (autoOn) {
            game.sendByteInt((byte) 10, 1);
            player.autoFight = true;
            player.autoRounds = 35;
            menuIndices[0] = 10;
            menuCount = 1;
            cursorIndex = 0;
            cursorIndex = -1;
        } else {
            game.sendByteInt((byte) 10, 0);
        }
        guideTypeB = -1;
        guideTypeC = -1;
    }

    /**
     * Second layer of a skill, drawn beneath the units; only ids below 50 and id 52 have one, and
     * none when effects are off.
     */
    private Widget createSkillOverlay(int skillId) {
        Widget effect = null;
        if (skillId < 50) {
            if (MainCanvas.effectsEnabled) {
                String name = "skill" + skillId;
                effect = PictureCache.getInstance().getPicture(name, name + "_a");
                effect.setFrame(0);
            }
        } else if (skillId == 52 && MainCanvas.effectsEnabled) {
            effect = PictureCache.getInstance().getPicture("skill_pojia", "skill_pojia" + "_a");
            effect.setFrame(0);
        }
        return effect;
    }

    private void prepareUnits() {
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null) {
                allyUnits[i].prepare();
            }
        }
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null) {
                enemyUnits[i].prepare();
            }
        }
    }

    /**
     * Kind 6, drawn with the shared catchEffect; its end removes the caught enemy on success.
     */
    private void queueCatchAnim(int x, int y) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 6;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            animCount++;
        }
    }

    /**
     * Kind 11 with a combo picture from createComboEffect.
     */
    private void queueComboAnim(int x, int y, int comboType) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 11;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            fxQueue[animCount].effect = createComboEffect(comboType);
            animCount++;
        }
    }

    private void drawItemMenu(Graphics g) {
        itemMenu.draw(g);
    }

    /** Applies an action's lasting results without queueing any animation. */
    private void applyEffectData(BattleAction effectData) {
        // Used by applyAllActions for kinds 2 and 10; target ids of 0 or below are skipped, and
        // each id range writes its buff or flag with values[i] as the turn count.
        if (effectData != null) {
            short skill = effectData.skillId;
            if (skill < 50) {
                for (int i = 0; i < effectData.targetCount; i++) {
                    if (effectData.targets[i] > 0) {
                        BattleUnit unit = findUnitById(effectData.targets[i]);
                        if (unit != null) {
                            unit.takeDamage(effectData.values[i]);
                        }
                    }
                }
            } else if (skill < 100) {
                // 50-54 give buffType 1, 55-58 buffType 2 with extraValue also dealt once, 59-62
                // buffType 5, 63-66 buffType 4, and 67-99 buffType 3 even on misses.
                if (skill < 55) {
                    for (int i = 0; i < effectData.targetCount; i++) {
                        if (effectData.targets[i] > 0 && effectData.hits[i] == 1) {
                            BattleUnit unit = findUnitById(effectData.targets[i]);
                            if (unit != null) {
                                unit.buffType = 1;
                                unit.buffTurns = (byte) effectData.values[i];
                            }
                        }
                    }
                } else if (skill < 59) {
                    for (int i = 0; i < effectData.targetCount; i++) {
                        if (effectData.targets[i] > 0 && effectData.hits[i] == 1) {
                            BattleUnit unit = findUnitById(effectData.targets[i]);
                            if (unit != null) {
                                unit.buffType = 2;
                                unit.buffTurns = (byte) effectData.values[i];
                                unit.extraValue = effectData.extraValues[i];
                                unit.takeDamage(effectData.extraValues[i]);
                            }
                        }
                    }
                } else if (skill < 63) {
                    for (int i = 0; i < effectData.targetCount; i++) {
                        if (effectData.targets[i] > 0 && effectData.hits[i] == 1) {
                            BattleUnit unit = findUnitById(effectData.targets[i]);
                            if (unit != null) {
                                unit.buffType = 5;
                                unit.buffTurns = (byte) effectData.values[i];
                            }
                        }
                    }
                } else {
                    if (skill >= 67) {
                        for (int i = 0; i < effectData.targetCount; i++) {
                            if (effectData.targets[i] > 0) {
                                BattleUnit unit = findUnitById(effectData.targets[i]);
                                if (unit != null) {
                                    unit.buffType = 3;
                                    unit.buffTurns = (byte) effectData.values[i];
                                }
                            }
                        }
                        return;
                    }
                    for (int i = 0; i < effectData.targetCount; i++) {
                        if (effectData.targets[i] > 0 && effectData.hits[i] == 1) {
                            BattleUnit unit = findUnitById(effectData.targets[i]);
                            if (unit != null) {
                                unit.buffType = 4;
                                unit.buffTurns = (byte) effectData.values[i];
                            }
                        }
                    }
                }
            } else if (skill < 150) {
                // 100-104 set bit 0x10, 105-108 bit 4, 109-112 bit 1, 113-116 bit 8, and 117-149
                // bit 2.
                if (skill < 105) {
                    for (int i = 0; i < effectData.targetCount; i++) {
                        if (effectData.targets[i] > 0) {
                            BattleUnit unit = findUnitById(effectData.targets[i]);
                            if (unit != null) {
                                unit.statusFlags |= 0x10;
                                unit.specialCounterAlt = (byte) effectData.values[i];
                            }
                        }
                    }
                } else if (skill < 109) {
                    for (int i = 0; i < effectData.targetCount; i++) {
                        if (effectData.targets[i] > 0) {
                            BattleUnit unit = findUnitById(effectData.targets[i]);
                            if (unit != null) {
                                unit.statusFlags |= 4;
                                unit.slowTurns = (byte) effectData.values[i];
                            }
                        }
                    }
                } else if (skill < 113) {
                    for (int i = 0; i < effectData.targetCount; i++) {
                        if (effectData.targets[i] > 0) {
                            BattleUnit unit = findUnitById(effectData.targets[i]);
                            if (unit != null) {
                                unit.statusFlags |= 1;
                                unit.shieldTurns = (byte) effectData.values[i];
                            }
                        }
                    }
                } else {
                    if (skill >= 117) {
                        for (int i = 0; i < effectData.targetCount; i++) {
                            if (effectData.targets[i] > 0) {
                                BattleUnit unit = findUnitById(effectData.targets[i]);
                                if (unit != null) {
                                    unit.statusFlags |= 2;
                                    unit.sealTurns = (byte) effectData.values[i];
                                }
                            }
                        }
                        return;
                    }
                    for (int i = 0; i < effectData.targetCount; i++) {
                        if (effectData.targets[i] > 0) {
                            BattleUnit unit = findUnitById(effectData.targets[i]);
                            if (unit != null) {
                                unit.statusFlags |= 8;
                                unit.blindTurns = (byte) effectData.values[i];
                            }
                        }
                    }
                }
            } else if (skill != 151 && skill == 152) {
                BattleUnit unit = findUnitById(effectData.targets[0]);
                if (unit != null) {
                    unit.takeDamage(effectData.values[0]);
                    BattleUnit actor = findUnitById(effectData.actorId);
                    if (actor != null) {
                        actor.restoreHp(effectData.extraValues[0]);
                    }
                }
            }
        }
    }

    /**
     * Shortcuts while no command is being chosen: mail is checked on its own, then the watch
     * button only when watching, the auto toggle only when playing, and chat otherwise. Each check
     * consumes the touch when it hits.
     */
    private void handleForcePress(boolean watching) {
        PlayerData player = GameEngine.getPlayer();
        if (isMailPressed()) {
            Tools.log("battle handle force press mail----");
            cursorIndex = 11;
            openMail();
        }
        if (isWatchPressed() && watching) {
            Tools.log("battle handle force press end watch----");
            cursorIndex = 8;
            finished = true;
            battleState = 7;
            tickCounter = 0;
            game.sendRefresh2();
        } else if (isAutoPressed() && !watching && player.autoFight) {
            Tools.log("battle handle force press auto ----");
            cursorIndex = 9;
            setAutoFight(false);
        } else if (isAutoPressed() && !watching && !player.autoFight) {
            Tools.log("battle handle force press auto2----");
            cursorIndex = 9;
            setAutoFight(true);
        } else if (isChatPressed()) {
            Tools.log("battle handle force press chat ----");
            cursorIndex = 10;
            openChat();
        }
    }

    /**
     * Combo pictures for types 1 to 4, set to play once; null for other types or when effects are
     * off.
     */
    private Widget createComboEffect(int comboType) {
        Widget effect = null;
        if (comboType == 1) {
            if (MainCanvas.effectsEnabled) {
                effect = PictureCache.getInstance().getPicture("skill_beici", "skill_beici");
                effect.setSpeed(0);
                effect.setLooping(false);
            }
        } else if (comboType == 2) {
            if (MainCanvas.effectsEnabled) {
                effect = PictureCache.getInstance().getPicture("skill_pojia", "skill_pojia");
                effect.setSpeed(0);
                effect.setLooping(false);
            }
        } else if (comboType == 3) {
            if (MainCanvas.effectsEnabled) {
                effect = PictureCache.getInstance().getPicture("skill_zhuisha", "skill_zhuisha");
                effect.setSpeed(0);
                effect.setLooping(false);
            }
        } else if (comboType == 4 && MainCanvas.effectsEnabled) {
            effect = PictureCache.getInstance().getPicture("skill_zhongji", "skill_zhongji");
            effect.setSpeed(0);
            effect.setLooping(false);
        }
        return effect;
    }

    /**
     * Loads in one call everything loadStep spreads over ticks, then starts the round and plays
     * the first waiting action if there is one; load() calls it.
     */
    private void loadResources() {
        PopupDialog.reset();
        numberImage = Tools.loadImageOrLog("/res/pic/btnum.png");
        menuBgImage = Tools.loadImageOrLog("/res/pic/btmenu.png");
        menuBgImage1 = Tools.loadImageOrLog("/res/pic/btmenu1.png");
        menuBgImage2 = Tools.loadImageOrLog("/res/pic/btmenu2.png");
        menuBgImage3 = Tools.loadImageOrLog("/res/pic/btmenu3.png");
        battleBg = Tools.loadImageOrLog("/res/pic/btstate.png");
        loadBtImages();
        prepareUnits();
        hitEffect = new Widget();
        hitEffect.load("hit", "hit");
        hitEffect.setSpeed(0);
        hitEffect.setLooping(false);
        healEffect = new Widget();
        healEffect.load("heal", "heal");
        healEffect.setSpeed(0);
        healEffect.setLooping(false);
        hitEffectAlt = new Widget();
        hitEffectAlt.load("hit", "hit");
        hitEffectAlt.setSpeed(1);
        hitEffectAlt.setLooping(false);
        callEffect = new Widget();
        callEffect.load("call", "call");
        callEffect.setSpeed(0);
        callEffect.setLooping(false);
        dieEffect = new Widget();
        dieEffect.load("die", "die");
        dieEffect.setSpeed(0);
        dieEffect.setLooping(false);
        catchEffect = new Widget();
        catchEffect.load("btcatch", "btcatch");
        catchEffect.setSpeed(0);
        catchEffect.setLooping(false);
        startRound();
        if (takeNextAction()) {
            executeCurrentAction();
        }
    }

    /**
     * Kind 7, drawn with the shared castEffect.
     */
    private void queueCastAnim(int x, int y) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 7;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            animCount++;
        }
    }

    /**
     * Scene plus a shade; layout 0 picks the shade by useAltBackground.
     */
    private void drawBattleBg(Graphics g) {
        game.drawScene(g);
        if (MainCanvas.layoutMode == 0) {
            if (MainCanvas.useAltBackground) {
                PopupDialog.drawShadeAlt(g);
            } else {
                PopupDialog.drawShade(g);
            }
        } else if (MainCanvas.layoutMode == 1) {
            PopupDialog.drawShade(g);
        }
    }

    /**
     * Stores the choice on the player's unit, or on the pet at mainUnitIndex + 1 when it is the
     * pet's turn; a player choice moves on to the pet turn if a pet exists. Once allActionsChosen
     * holds, both choices go out in one command, with zeros in place of a missing pet, and the
     * screen enters state 5; otherwise the pet menu opens. Returns whether the command was sent.
     */
    private boolean submitAction(int actionType, int param, int target) {
        if (playerTurn) {
            allyUnits[mainUnitIndex].actionType = (byte) actionType;
            allyUnits[mainUnitIndex].actionTarget = (byte) target;
            allyUnits[mainUnitIndex].actionParam = param;
            if (allyUnits[mainUnitIndex + 1] != null) {
                playerTurn = false;
            }
            // A player choice that differs from the player guide also drops the pet guide.
            if (actionType == fromGuideIndex(guideTypeB)) {
                Tools.log("battle action equils guide---");
            } else {
                Tools.log("battle action NOT equils guide---");
                guideTypeC = -1;
            }
            guideTypeB = -1;
            targetIndex = (byte) findDefaultTarget();
        } else {
            allyUnits[mainUnitIndex + 1].actionType = (byte) actionType;
            allyUnits[mainUnitIndex + 1].actionTarget = (byte) target;
            allyUnits[mainUnitIndex + 1].actionParam = param;
            guideTypeC = -1;
            targetIndex = (byte) findDefaultTarget();
        }
        boolean sent;
        if (allActionsChosen()) {
            if (allyUnits[mainUnitIndex + 1] != null) {
                game.sendFullCommand(allyUnits[mainUnitIndex].actionType, allyUnits[mainUnitIndex].actionParam,
                        allyUnits[mainUnitIndex].actionTarget, allyUnits[mainUnitIndex + 1].actionType,
                        allyUnits[mainUnitIndex + 1].actionParam, allyUnits[mainUnitIndex + 1].actionTarget);
            } else {
                game.sendFullCommand(allyUnits[mainUnitIndex].actionType, allyUnits[mainUnitIndex].actionParam,
                        allyUnits[mainUnitIndex].actionTarget, 0, 0, 0);
            }
            battleState = 5;
            menuIndices[0] = 10;
            menuCount = 1;
            cursorIndex = 0;
            cursorIndex = -1;
            sent = true;
        } else {
            // Pet menu: buttons 0-3, 6, 9 and 10.
            menuIndices[0] = 0;
            menuIndices[1] = 1;
            menuIndices[2] = 2;
            menuIndices[3] = 3;
            menuIndices[4] = 6;
            menuIndices[5] = 9;
            menuIndices[6] = 10;
            menuCount = 7;
            menuState = 1;
            cursorIndex = 0;
            cursorIndex = -1;
            sent = false;
        }
        return sent;
    }

    /** Loads one part of the battle resources per tick. */
    private void loadStep() {
        // update raises tickCounter before calling here, so the first call sees 1; ticks 1 to 9
        // each load one group and tick 10 starts the round, whose switch to state 2 ends the
        // loading phase.
        Tools.log("bt loadbt m_tick = " + tickCounter);
        if (tickCounter == 1) {
            PopupDialog.reset();
        } else if (tickCounter == 2) {
            numberImage = Tools.loadImageOrLog("/res/pic/btnum.png");
            battleBg = Tools.loadImageOrLog("/res/pic/btstate.png");
        } else if (tickCounter == 3) {
            menuBgImage = Tools.loadImageOrLog("/res/pic/btmenu.png");
            menuBgImage1 = Tools.loadImageOrLog("/res/pic/btmenu1.png");
            menuBgImage2 = Tools.loadImageOrLog("/res/pic/btmenu2.png");
            menuBgImage3 = Tools.loadImageOrLog("/res/pic/btmenu3.png");
        } else if (tickCounter == 4) {
            loadBtImages();
        } else if (tickCounter == 5) {
            prepareUnits();
        } else if (tickCounter == 6) {
            hitEffect = new Widget();
            hitEffect.load("hit", "hit");
            hitEffect.setSpeed(0);
            hitEffect.setLooping(false);
            healEffect = new Widget();
            healEffect.load("heal", "heal");
            healEffect.setSpeed(0);
            healEffect.setLooping(false);
        } else if (tickCounter == 7) {
            hitEffectAlt = new Widget();
            hitEffectAlt.load("hit", "hit");
            hitEffectAlt.setSpeed(1);
            hitEffectAlt.setLooping(false);
        } else if (tickCounter == 8) {
            callEffect = new Widget();
            callEffect.load("call", "call");
            callEffect.setSpeed(0);
            callEffect.setLooping(false);
            dieEffect = new Widget();
            dieEffect.load("die", "die");
            dieEffect.setSpeed(0);
            dieEffect.setLooping(false);
        } else if (tickCounter == 9) {
            catchEffect = new Widget();
            catchEffect.load("btcatch", "btcatch");
            catchEffect.setSpeed(0);
            catchEffect.setLooping(false);
        } else {
            // A batch that arrived during loading was only stored by readActions, so its first
            // action starts playing here.
            startRound();
            if (takeNextAction()) {
                executeCurrentAction();
            }
        }
    }

    /**
     * Removes one entry and shifts later ones down, keeping order: [a, b, c] minus index 0 becomes
     * [b, c, null].
     */
    private void removeBubble(int index) {
        bubbleQueue[index] = null;
        for (; index < bubbleCount - 1; index++) {
            bubbleQueue[index] = bubbleQueue[index + 1];
        }
        bubbleQueue[bubbleCount - 1] = null;
        bubbleCount--;
    }

    /**
     * Kind 8 with a copy of healEffect, so each heal animates on its own frames.
     */
    private void queueHealAnim(int x, int y) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 8;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            fxQueue[animCount].effect = healEffect.copy();
            animCount++;
        }
    }

    /**
     * Type 1: the attacker moves in. Like the other single-move helpers it stops while only the
     * reserved end entry is left.
     */
    private void queueMoveAttack(int time, int unit, int target) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 1;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].target = (byte) target;
        moveCount++;
    }

    private void drawField(Graphics g) {
        drawBattleBg(g);
        drawEnemyUnits(g);
        drawAllyUnits(g);
        drawUnitInfo(g);
    }

    /**
     * Loaded only once and kept across calls.
     */
    private void loadBtImages() {
        if (bt2Image == null) {
            bt2Image = Tools.loadImageOrLog("/res/pic/bt2.png");
        }
        if (bt3Image == null) {
            bt3Image = Tools.loadImageOrLog("/res/pic/bt3.png");
        }
    }

    /**
     * Same ordered removal for fxQueue.
     */
    private void removeAnim(int index) {
        fxQueue[index] = null;
        for (; index < animCount - 1; index++) {
            fxQueue[index] = fxQueue[index + 1];
        }
        fxQueue[animCount - 1] = null;
        animCount--;
    }

    /**
     * Kind 8 sharing the single dieEffect instead of a copy.
     */
    private void queueDieAnim(int x, int y) {
        if (animCount < 10) {
            if (fxQueue[animCount] == null) {
                fxQueue[animCount] = new AnimEntry(this);
            }
            fxQueue[animCount].kind = 8;
            fxQueue[animCount].x = (short) x;
            fxQueue[animCount].y = (short) y;
            fxQueue[animCount].effect = dieEffect;
            animCount++;
        }
    }

    /**
     * Type 2: damage applied when the move fires, with its number shown.
     */
    private void queueDamage(int time, int unit, int value) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 2;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].value = value;
        moveCount++;
    }

    /**
     * Walks from the end so removeBubble's shift does not skip an entry; a finished bubble first
     * applies the skill's specialMode through applySkillBuff.
     */
    private void drawBubbles(Graphics g) {
        for (int i = bubbleCount - 1; i >= 0; i--) {
            if (bubbleQueue[i].kind == 8 && bubbleQueue[i].effect != null) {
                bubbleQueue[i].effect.draw(g, bubbleQueue[i].x, bubbleQueue[i].y, 0);
                if (bubbleQueue[i].effect.isFinished()) {
                    applySkillBuff();
                    removeBubble(i);
                }
            }
        }
    }

    /**
     * Type 3: the unit is pushed back when it fires.
     */
    private void queueMoveBack(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 3;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Type 11 carries the skill id in value for processMoves to pick the effect.
     */
    private void queueSkillHit(int time, int unit, int skillId) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 11;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].value = skillId;
        moveCount++;
    }

    /**
     * Overlays of kind 8 and 11 entries, drawn before the units so they sit underneath.
     */
    private void drawOverlays(Graphics g) {
        for (int i = animCount - 1; i >= 0; i--) {
            if (fxQueue[i].kind == 8) {
                if (fxQueue[i].overlay != null) {
                    fxQueue[i].overlay.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
                }
            } else if (fxQueue[i].kind == 11 && fxQueue[i].overlay != null) {
                fxQueue[i].overlay.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
            }
        }
    }

    /**
     * Buttons look disabled in states 4, 5 and 6, and in state 3 while a target is being picked in
     * menus 2 and 4.
     */
    private boolean isMenuLocked() {
        return battleState == 6 || battleState == 4 || battleState == 5 || battleState == 3 && (menuState == 2 || menuState == 4);
    }

    /**
     * Items of template type 16 or 14, recovery items and item 1805 may be used in battle; an id
     * not found in the bag may not.
     */
    private boolean isUsableInBattle(int itemId) {
        boolean usable = false;
        Item item = GameEngine.getPlayer().getBagItem(itemId);
        if (item != null) {
            if (item.template.type == 16) {
                usable = true;
            } else if (item.template.type == 14) {
                usable = true;
            } else if (item.isRecovery() || item.itemId == 1805) {
                usable = true;
            }
        }
        return usable;
    }

    /**
     * Runs when the end move fires: resets units and stops their animations, drops dead role-2
     * units, and enters state 4, where update plays the next action two ticks later.
     */
    private void finishRound() {
        tickCounter = 0;
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null) {
                allyUnits[i].resetState();
                allyUnits[i].stopAnim();
                if (allyUnits[i].dead && allyUnits[i].role == 2) {
                    clearUnitSlot(true, i);
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null) {
                enemyUnits[i].resetState();
                enemyUnits[i].stopAnim();
                if (enemyUnits[i].dead && enemyUnits[i].role == 2) {
                    clearUnitSlot(false, i);
                }
            }
        }
        battleState = 4;
        updateEffects();
    }

    /**
     * Type 4 only shows the cast animation.
     */
    private void queueCastMark(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 4;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Type 12 restores HP when it fires.
     */
    private void queueHpRestore(int time, int unit, int value) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 12;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].value = value;
        moveCount++;
    }

    /**
     * Walks backwards so removals do not skip entries. Shared widgets (hit, alternate hit, call,
     * catch, cast) are rewound to frame 0 when their entry ends so the next entry starts from the
     * beginning.
     */
    private void drawAnimations(Graphics g) {
        for (int i = animCount - 1; i >= 0; i--) {
            if (fxQueue[i].kind == 1) {
                if (drawFxAnim(g, fxQueue[i])) {
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 2) {
                hitEffect.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
                if (hitEffect.isFinished()) {
                    hitEffect.setFrame(0);
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 3) {
                hitEffectAlt.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
                if (hitEffectAlt.isFinished()) {
                    hitEffectAlt.setFrame(0);
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 4) {
                g.setColor(16777215);
                g.drawString(fxQueue[i].text, (MainCanvas.screenWidth - Tools.stringWidth(fxQueue[i].text)) / 2, 100, 20);
                fxQueue[i].frame++;
                if (fxQueue[i].frame == 20) {
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 5) {
                callEffect.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
                // When the call animation ends, the actor's action kind picks summon for 5 and
                // recall otherwise.
                if (callEffect.isFinished()) {
                    if (selectedUnit < 6) {
                        if (allyUnits[selectedUnit].action.kind == 5) {
                            summonPet(selectedUnit);
                        } else {
                            recallPet(selectedUnit);
                        }
                    } else if (enemyUnits[selectedUnit - 6].action.kind == 5) {
                        summonPet(selectedUnit);
                    } else {
                        recallPet(selectedUnit);
                    }
                    callEffect.setFrame(0);
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 6) {
                catchEffect.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
                // A catch with result 1 removes the target enemy once the animation ends.
                if (catchEffect.isFinished()) {
                    if (selectedUnit < 6) {
                        if (allyUnits[selectedUnit].action.result == 1) {
                            removeCaught(allyUnits[selectedUnit].action.targets[0]);
                        }
                    } else if (enemyUnits[selectedUnit - 6].action.result == 1) {
                        removeCaught(enemyUnits[selectedUnit - 6].action.targets[0]);
                    }
                    catchEffect.setFrame(0);
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 7) {
                castEffect.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
                if (castEffect.isFinished()) {
                    castEffect.setFrame(0);
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 8) {
                if (fxQueue[i].effect != null) {
                    fxQueue[i].effect.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
                    if (fxQueue[i].effect.isFinished()) {
                        applySkillBuff();
                        removeAnim(i);
                    }
                }
            } else if (fxQueue[i].kind == 9) {
                if (MainCanvas.layoutMode == 0) {
                    if (fxQueue[i].value == 1) {
                        Tools.drawImageClipped(g, numberImage, 0, 45, 57, 27, fxQueue[i].x, fxQueue[i].y);
                    } else if (fxQueue[i].value == 2) {
                        Tools.drawImageClipped(g, numberImage, 57, 45, 57, 27, fxQueue[i].x, fxQueue[i].y);
                    } else if (fxQueue[i].value == 3) {
                        Tools.drawImageClipped(g, numberImage, 115, 44, 56, 28, fxQueue[i].x, fxQueue[i].y);
                    }
                }
                if (MainCanvas.layoutMode == 1) {
                    if (fxQueue[i].value == 1) {
                        Tools.drawImageClipped(g, numberImage, 0, 34, 56, 23, fxQueue[i].x, fxQueue[i].y);
                    } else if (fxQueue[i].value == 2) {
                        Tools.drawImageClipped(g, numberImage, 56, 34, 56, 23, fxQueue[i].x, fxQueue[i].y);
                    } else if (fxQueue[i].value == 3) {
                        Tools.drawImageClipped(g, numberImage, 112, 34, 56, 23, fxQueue[i].x, fxQueue[i].y);
                    }
                }
                // Labels drift up 3 pixels per frame and retire after 10 frames.
                fxQueue[i].y -= 3;
                fxQueue[i].frame++;
                if (fxQueue[i].frame == 10) {
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 10) {
                if (drawBubbleAnim(g, fxQueue[i])) {
                    removeAnim(i);
                }
            } else if (fxQueue[i].kind == 11 && fxQueue[i].effect != null) {
                fxQueue[i].effect.draw(g, fxQueue[i].x, fxQueue[i].y, 0);
                if (fxQueue[i].effect.isFinished()) {
                    removeAnim(i);
                }
            }
        }
    }

    /**
     * Accepts the value when it is below (bagExtraRows + 2) * 18 plus bagBonusSlots: one extra row
     * and four bonus slots allow 0 to 57.
     */
    private boolean isBagSlotValid(int slot) {
        PlayerData player = GameEngine.getPlayer();
        int capacity = (player.bagExtraRows + 2) * 18;
        return slot < player.bagBonusSlots + capacity;
    }

    /**
     * Plays the next action of the batch, or opens a new round when none is left.
     */
    private void nextAction() {
        if (!takeNextAction()) {
            startRound();
        } else {
            executeCurrentAction();
        }
    }

    /**
     * Type 21 starts the casting pose and a type-4 move two ticks later shows the cast effect; it
     * needs two free entries besides the reserved end.
     */
    private void queueCast(int time, int unit) {
        if (moveCount >= moves.length - 2) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 21;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 4;
        moves[moveCount].time = (byte) (time + 2);
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Type 13 carries the label type in value.
     */
    private void queueLabel(int time, int unit, int labelType) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 13;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].value = labelType;
        moveCount++;
    }

    private void drawUnitInfo(Graphics g) {
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null) {
                enemyUnits[i].drawInfo(g);
            }
        }
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null) {
                allyUnits[i].drawInfo(g);
            }
        }
    }

    /**
     * False for template type 14 and recovery items, which handleItemSelect refuses in battle
     * types 2 and 3.
     */
    private boolean isUsableInPk(int itemId) {
        Item item = GameEngine.getPlayer().getBagItem(itemId);
        return item.template.type != 14 && !item.isRecovery();
    }

    /**
     * Finds a role-1 unit by entityId, returning a combined index or -1.
     */
    private int findPlayerIndex(int entityId) {
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null && allyUnits[i].role == 1 && allyUnits[i].entityId == entityId) {
                return i;
            }
        }
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null && enemyUnits[i].role == 1 && enemyUnits[i].entityId == entityId) {
                return i + 6;
            }
        }
        return -1;
    }

    /** Plays every queued move whose time matches the current tick. */
    private void processMoves() {
        // Scanning starts at moveIndex and stops at the first move timed after the current tick,
        // saving its index for the next frame; a move whose time is already behind the tick is
        // passed over. x and y carry the unit position found for a move into the animation queued
        // for it.
        byte start = this.moveIndex;
        String text = "";
        int y = -1;
        int x = -1;
        for (int i = start; i < moveCount; i++) {
            MoveEntry move = moves[i];
            if (move != null) {
                if (move.time == tickCounter) {
                    // The end move runs finishRound, which changes state, so nothing after it runs
                    // this frame.
                    if (move.type == 0) {
                        finishRound();
                        return;
                    }
                    // Type 1 sounds: role-1 units with equipment play sound 0, all others sound 2.
                    if (move.type == 1) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                allyUnits[move.unit].startAttack();
                                if (allyUnits[move.unit].role == 1) {
                                    if (allyUnits[move.unit].equipment != null) {
                                        playSound(0, 1);
                                    } else {
                                        playSound(2, 1);
                                    }
                                } else {
                                    playSound(2, 1);
                                }
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            enemyUnits[move.unit - 6].startAttack();
                            if (enemyUnits[move.unit - 6].role == 1) {
                                if (enemyUnits[move.unit - 6].equipment != null) {
                                    playSound(0, 1);
                                } else {
                                    playSound(2, 1);
                                }
                            } else {
                                playSound(2, 1);
                            }
                        }
                    } else if (move.type == 20) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                allyUnits[move.unit].startSpecialAttack();
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                                playSound(0, 1);
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            enemyUnits[move.unit - 6].startSpecialAttack();
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                            playSound(0, 1);
                        }
                        queueCastAnim(x, y);
                        BattleUnit targetUnit;
                        BattleUnit caster;
                        if (move.unit < 6) {
                            targetUnit = findUnitById(allyUnits[move.unit].action.targets[0]);
                            caster = allyUnits[move.unit];
                        } else {
                            targetUnit = findUnitById(enemyUnits[move.unit - 6].action.targets[0]);
                            caster = enemyUnits[move.unit - 6];
                        }
                        if (targetUnit != null) {
                            x = targetUnit.posX;
                            y = targetUnit.posY;
                            if (caster.skipNext) {
                                queueComboAnim(x, y, 3);
                            } else {
                                queueComboAnim(x, y, 1);
                            }
                        }
                    } else if (move.type == 2) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                                allyUnits[move.unit].takeDamage(move.value);
                                if (allyUnits[move.unit].buffType == 4) {
                                    allyUnits[move.unit].buffType = 0;
                                }
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                            enemyUnits[move.unit - 6].takeDamage(move.value);
                            if (enemyUnits[move.unit - 6].buffType == 4) {
                                enemyUnits[move.unit - 6].buffType = 0;
                            }
                        }
                        queueSwingAnim(x, y, move.value);
                    } else if (move.type == 3) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                allyUnits[move.unit].moveBack();
                                playSound(0, 1);
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            enemyUnits[move.unit - 6].moveBack();
                            playSound(0, 1);
                        }
                    } else if (move.type == 4) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                                playSound(3, 1);
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                            playSound(3, 1);
                        }
                        queueCastAnim(x, y);
                    } else if (move.type == 21) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                                allyUnits[move.unit].startCasting();
                                playSound(3, 1);
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                            enemyUnits[move.unit - 6].startCasting();
                            playSound(3, 1);
                        }
                    } else if (move.type == 5) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                allyUnits[move.unit].onEndAnim();
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            enemyUnits[move.unit - 6].onEndAnim();
                        }
                    } else if (move.type == 6) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY - allyUnits[move.unit].getHeight() / 2;
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY - enemyUnits[move.unit - 6].getHeight() / 2;
                        }
                        queueHitAnim(x, y);
                    } else if (move.type == 7) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY - allyUnits[move.unit].getHeight() / 2;
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY - enemyUnits[move.unit - 6].getHeight() / 2;
                        }
                        queueHitAltAnim(x, y);
                    } else if (move.type == 8) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                if (allyUnits[move.unit].action.result == 1) {
                                    text = allyUnits[move.unit].name + "\u9003\u8dd1";
                                    allyUnits[move.unit] = null;
                                    if (move.unit % 2 == 0) {
                                        allyUnits[move.unit + 1] = null;
                                    }
                                } else {
                                    text = "\u9003\u8dd1\u5931\u8d25";
                                }
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            if (enemyUnits[move.unit - 6].action.result == 1) {
                                text = enemyUnits[move.unit - 6].name + "\u9003\u8dd1";
                                enemyUnits[move.unit - 6] = null;
                                if ((move.unit - 6) % 2 == 0) {
                                    enemyUnits[move.unit - 5] = null;
                                }
                            } else {
                                text = "\u9003\u8dd1\u5931\u8d25";
                            }
                        }
                        queueMessage(text);
                    } else if (move.type == 9) {
                        if (move.unit < 6) {
                            x = slotX4;
                            if (move.unit == 0) {
                                y = slotY1;
                            } else if (move.unit == 2) {
                                y = slotY2;
                            } else {
                                y = slotY3;
                            }
                        } else {
                            x = slotX2;
                            if (move.unit == 6) {
                                y = slotY1;
                            } else if (move.unit == 8) {
                                y = slotY2;
                            } else {
                                y = slotY3;
                            }
                        }
                        if (selectedUnit < 6) {
                            if (allyUnits[selectedUnit].action.kind == 5) {
                                if (allyUnits[selectedUnit].action.result == 1) {
                                    allyUnits[selectedUnit].action.units[0].setPosition(x, y);
                                } else {
                                    queueMessage("\u53ec\u5524\u5931\u8d25");
                                }
                            }
                        } else if (enemyUnits[selectedUnit - 6].action.kind == 5) {
                            if (enemyUnits[selectedUnit - 6].action.result == 1) {
                                enemyUnits[selectedUnit - 6].action.units[0].setPosition(x, y);
                            } else {
                                queueMessage("\u53ec\u5524\u5931\u8d25");
                            }
                        }
                        queueCallAnim(x, y);
                    } else if (move.type == 10) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                        }
                        // A catch that failed shows the message read from the packet.
                        if (selectedUnit < 6) {
                            if (allyUnits[selectedUnit] != null && allyUnits[selectedUnit].action.result == 0) {
                                queueMessage(allyUnits[selectedUnit].action.message);
                            }
                        } else if (enemyUnits[selectedUnit - 6] != null && enemyUnits[selectedUnit - 6].action.result == 0) {
                            queueMessage(enemyUnits[selectedUnit - 6].action.message);
                        }
                        queueCatchAnim(x, y);
                    } else if (move.type == 11) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                        }
                        // Skills 155 and 156 go to the bubble queue beneath the units; the rest go
                        // to fxQueue.
                        if (move.value != 156 && move.value != 155) {
                            queueSkillAnim(x, y, move.value);
                        } else {
                            queueSpellEffect(x, y, move.value);
                        }
                    } else if (move.type == 12) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                                allyUnits[move.unit].restoreHp(move.value);
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                            enemyUnits[move.unit - 6].restoreHp(move.value);
                        }
                        queueSwingAnim(x, y, move.value);
                    } else if (move.type == 13) {
                        // Labels sit 16 pixels left and 20 above the sprite's top; label 3 on an
                        // ally plays sound 1.
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX - 16;
                                y = allyUnits[move.unit].posY - allyUnits[move.unit].getHeight() - 20;
                                if (move.value == 3) {
                                    playSound(1, 1);
                                }
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX - 16;
                            y = enemyUnits[move.unit - 6].posY - enemyUnits[move.unit - 6].getHeight() - 20;
                        }
                        queueLabelAnim(x, y, move.value);
                    } else if (move.type == 14) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                        }
                        queueHealAnim(x, y);
                    } else if (move.type == 15) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                        }
                        queueDieAnim(x, y);
                    } else if (move.type == 16) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                                allyUnits[move.unit].spendMp(move.value);
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                            enemyUnits[move.unit - 6].spendMp(move.value);
                        }
                        queueBigNumberAnim(x, y, move.value);
                    } else if (move.type == 17) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                allyUnits[move.unit].playMiss();
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            enemyUnits[move.unit - 6].playMiss();
                        }
                    } else if (move.type == 18) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                x = allyUnits[move.unit].posX;
                                y = allyUnits[move.unit].posY;
                                allyUnits[move.unit].restoreMp(move.value);
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            x = enemyUnits[move.unit - 6].posX;
                            y = enemyUnits[move.unit - 6].posY;
                            enemyUnits[move.unit - 6].restoreMp(move.value);
                        }
                        queueSwingAnim(x, y, move.value);
                    } else if (move.type == 19) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                allyUnits[move.unit].showGuard(move.target);
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            enemyUnits[move.unit - 6].showGuard(move.target);
                        }
                    } else if (move.type == 22) {
                        if (move.unit < 6) {
                            if (allyUnits[move.unit] != null) {
                                allyUnits[move.unit].startAttack();
                            }
                        } else if (enemyUnits[move.unit - 6] != null) {
                            enemyUnits[move.unit - 6].startAttack();
                        }
                        queueMessage("\u53d1\u52a8\u8840\u7206");
                    } else if (move.type == 23) {
                        // Type 23 looks only at enemies: hits[0] of 1 removes the enemy and shows
                        // success, anything else shows failure.
                        if (enemyUnits[move.unit - 6] != null && enemyUnits[move.unit - 6].action.hits[0] == 1) {
                            queueMessage("\u9003\u8dd1\u6210\u529f");
                            enemyUnits[move.unit - 6] = null;
                        } else {
                            queueMessage("\u9003\u8dd1\u5931\u8d25");
                        }
                    }
                } else if (move.time > tickCounter) {
                    this.moveIndex = (byte) i;
                    return;
                }
            }
        }
    }

    /**
     * Enemy escape: type 23 plus a cast move two ticks later, needing two free entries.
     */
    private void queueEscape(int time, int unit) {
        if (moveCount >= moves.length - 2) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 23;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 4;
        moves[moveCount].time = (byte) (time + 2);
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Type 16 spends MP on the unit and shows the amount on the second number row.
     */
    private void queueMpDrain(int time, int unit, int value) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 16;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].value = value;
        moveCount++;
    }

    private void drawEnemyUnits(Graphics g) {
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null) {
                enemyUnits[i].draw(g);
            }
        }
    }

    /**
     * Returns the combined index, searching allies first; -1 when no unit has the id.
     */
    private int findUnitIndex(int unitId) {
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null && allyUnits[i].unitId == unitId) {
                return i;
            }
        }
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null && enemyUnits[i].unitId == unitId) {
                return i + 6;
            }
        }
        return -1;
    }

    /**
     * Type 5 calls onEndAnim on the unit.
     */
    private void queueDefend(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 5;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Type 18 restores MP when it fires.
     */
    private void queueMpRestore(int time, int unit, int value) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 18;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].value = value;
        moveCount++;
    }

    private void drawAllyUnits(Graphics g) {
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null) {
                allyUnits[i].draw(g);
            }
        }
    }

    /** Queues the poison damage of living units; returns whether any was queued. */
    private boolean applyPoisonDamage() {
        // Reuses the move timeline: each living unit with buffType 2 takes its extraValue as
        // damage at tick 1, and the end comes at tick 10. State 6 is set even when nothing is
        // queued, so on false the caller must choose the next step.
        tickCounter = 0;
        moveIndex = 0;
        moveCount = 0;
        animCount = 0;
        battleState = 6;
        int delay = 0;
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null && !enemyUnits[i].dead && enemyUnits[i].buffType == 2) {
                queueDamage(1, i + 6, enemyUnits[i].extraValue);
                delay = 10;
            }
        }
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null && !allyUnits[i].dead && allyUnits[i].buffType == 2) {
                queueDamage(1, i, allyUnits[i].extraValue);
                delay = 10;
            }
        }
        boolean queued;
        if (delay > 0) {
            queueEnd(10);
            queued = true;
        } else {
            queued = false;
        }
        return queued;
    }

    /**
     * Once per round, enemies then allies get canAct back and their statuses counted down, units
     * flagged removed are dropped, each remaining unit runs updateRound, and state 2 begins.
     */
    private void startRound() {
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null) {
                enemyUnits[i].canAct = true;
                tickUnitStatus(enemyUnits[i]);
                if (enemyUnits[i].removed) {
                    enemyUnits[i] = null;
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null) {
                allyUnits[i].canAct = true;
                tickUnitStatus(allyUnits[i]);
                if (allyUnits[i].removed) {
                    allyUnits[i] = null;
                }
            }
        }
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null) {
                allyUnits[i].updateRound();
            }
        }
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null) {
                enemyUnits[i].updateRound();
            }
        }
        battleState = 2;
        tickCounter = 0;
    }

    /**
     * Type 0 closes the timeline; it may take the last entry the other helpers leave free.
     */
    private void queueEnd(int time) {
        if (moveCount >= moves.length) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 0;
        moves[moveCount].time = (byte) time;
        moveCount++;
    }

    /**
     * Type 6 shows the hit effect at half the unit's height.
     */
    private void queueHit(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 6;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Type 19 stores the guarded unit's id in target for showGuard.
     */
    private void queueGuard(int time, int unit, int guarded) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 19;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].target = (byte) guarded;
        moveCount++;
    }

    private void drawPopup(Graphics g) {
        PopupDialog.getInstance().draw(g);
    }

    /**
     * Sets up the turn's menu. With a pet present, a player under buffType 5 or 3, or bound, goes
     * straight to the pet turn, and the pet's earlier choice is cleared. A free manual player turn
     * gets all eleven buttons with the cursor on the last action used; auto or blocked turns get
     * button 10 alone, and skipNext is consumed here. The pet turn gets buttons 0-3, 6, 9 and 10.
     */
    private void prepareMenu() {
        int i = 0;
        playerTurn = true;
        cursorIndex = 0;
        cursorIndex = -1;
        if (allyUnits[mainUnitIndex + 1] != null) {
            if (allyUnits[mainUnitIndex].buffType == 5 || allyUnits[mainUnitIndex].buffType == 3) {
                playerTurn = false;
            }
            if (allyUnits[mainUnitIndex].isBound()) {
                playerTurn = false;
            }
            allyUnits[mainUnitIndex + 1].actionType = 0;
        }
        if (playerTurn) {
            if (!GameEngine.getPlayer().autoFight && allyUnits[mainUnitIndex].buffType != 5 && allyUnits[mainUnitIndex].buffType != 3
                    && !allyUnits[mainUnitIndex].isBound() && !allyUnits[mainUnitIndex].skipNext) {
                for (; i < 11; i++) {
                    menuIndices[i] = (byte) i;
                }
                menuCount = 11;
                PlayerData player = GameEngine.getPlayer();
                if (player.lastAction > 0) {
                    cursorIndex = (byte) (player.lastAction - 1);
                }
                return;
            }
            if (allyUnits[mainUnitIndex].skipNext) {
                allyUnits[mainUnitIndex].skipNext = false;
            }
            menuIndices[0] = 10;
            menuCount = 1;
        } else if (GameEngine.getPlayer().autoFight) {
            menuIndices[0] = 10;
            menuCount = 1;
        } else {
            menuIndices[0] = 0;
            menuIndices[1] = 1;
            menuIndices[2] = 2;
            menuIndices[3] = 3;
            menuIndices[4] = 6;
            menuIndices[5] = 9;
            menuIndices[6] = 10;
            menuCount = 7;
        }
    }

    /**
     * On success empties the slot after the owner.
     */
    private void recallPet(int unitIndex) {
        if (unitIndex < 6) {
            if (allyUnits[unitIndex].action.result == 1) {
                allyUnits[unitIndex + 1] = null;
            }
        } else if (enemyUnits[unitIndex - 6].action.result == 1) {
            enemyUnits[unitIndex - 5] = null;
        }
    }

    /**
     * Type 7 shows the alternate hit effect.
     */
    private void queueHitAlt(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 7;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Type 22 stores the target index and shows the burst message when it fires.
     */
    private void queueBloodBurst(int time, int unit, int target) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 22;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moves[moveCount].target = (byte) target;
        moveCount++;
    }

    /**
     * Auto mode sends the hold request one second into the turn, once.
     */
    private void tickAutoFight() {
        if (!autoFightStarted && GameEngine.getPlayer().autoFight && System.currentTimeMillis() - turnStartTime > 1000L) {
            game.sendHold();
            autoFightStarted = true;
        }
    }

    /**
     * On success moves the pet carried by the action into the slot after its owner and prepares
     * it.
     */
    private void summonPet(int unitIndex) {
        if (unitIndex < 6) {
            if (allyUnits[unitIndex] != null && allyUnits[unitIndex].action != null && allyUnits[unitIndex].action.result == 1) {
                allyUnits[unitIndex + 1] = allyUnits[unitIndex].action.units[0];
                allyUnits[unitIndex + 1].prepare();
            }
        } else if (enemyUnits[unitIndex - 6] != null && enemyUnits[unitIndex - 6].action != null && enemyUnits[unitIndex - 6].action.result == 1) {
            enemyUnits[unitIndex - 5] = enemyUnits[unitIndex - 6].action.units[0];
            enemyUnits[unitIndex - 5].prepare();
        }
    }

    /**
     * Type 8 resolves the run attempt when it fires.
     */
    private void queueRun(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 8;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /** Returns -2 with no living enemy, -1 with several, else the only enemy's unit id. */
    private int findSingleEnemy() {
        // One living enemy with id 9 gives 9, two give -1. handleInput attacks straight away on a
        // non-negative result and handles no input on -2.
        int lastIndex = 0;
        int count = 0;
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null && !enemyUnits[i].dead) {
                count++;
                lastIndex = i;
            }
        }
        return count == 0 ? -2 : count > 1 ? -1 : (int) enemyUnits[lastIndex].unitId;
    }

    /**
     * Only enemies are removed; an ally index or an unknown id leaves both arrays as they are.
     */
    private void removeCaught(int unitId) {
        int index = findUnitIndex(unitId);
        if (index - 6 >= 0) {
            enemyUnits[index - 6] = null;
        }
    }

    /**
     * Type 9 places the summoned pet and plays the call animation.
     */
    private void queueSummon(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 9;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * forcedTarget 3 with enemyUnits[2] alive gives 2; otherwise the first living enemy, or 0 when
     * none lives.
     */
    private int findDefaultTarget() {
        if (forcedTarget <= 0 || enemyUnits[forcedTarget - 1].dead) {
            for (int i = 0; i < 6; i++) {
                if (enemyUnits[i] != null && !enemyUnits[i].dead) {
                    return i;
                }
            }
            return 0;
        }
        return forcedTarget - 1;
    }

    /**
     * Role-1 units pair with the next index and all others with the previous one: an owner at 2
     * pairs with 3 and a pet at 3 with 2. Used to find who guards a target.
     */
    private int partnerIndex(int unitIndex) {
        return unitIndex < 6 ? allyUnits[unitIndex].role == 1 ? unitIndex + 1 : unitIndex - 1
                : enemyUnits[unitIndex - 6].role == 1 ? unitIndex + 1 : unitIndex - 1;
    }

    /**
     * Type 10 plays the catch animation on the target.
     */
    private void queueCatch(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 10;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Maps a guide code to a button index: 2 stays 2, 3 becomes 1, 0 becomes 9, and any other
     * value drops by one, so 1 becomes 0 and 8 becomes 7.
     */
    private int toGuideIndex(int guide) {
        return guide != 2 ? guide == 3 ? 1 : guide == 0 ? 9 : guide - 1 : 2;
    }

    /**
     * A touch inside a 100 by 150 box above an enemy's feet selects it, and touching the selected
     * enemy again confirms. Flag 262144 returns to the grid, 4096 or 8192 step back and 32768 or
     * 16384 step forward over living enemies, and 131072 or 65536 confirm.
     */
    private void handleEnemyTarget() {
        int touchResult;
        if (game.isTouched()) {
            int i = 0;
            while (true) {
                if (i >= enemyUnits.length) {
                    touchResult = 0;
                    break;
                }
                if (enemyUnits[i] != null && game.isInRange(enemyUnits[i].posX - 50, enemyUnits[i].posY - 150 + 5, 100, 150, false)) {
                    if (targetIndex != i) {
                        targetIndex = (byte) i;
                        touchResult = -1;
                        break;
                    }
                    touchResult = 1;
                    break;
                }
                i++;
            }
        } else {
            touchResult = -1;
        }
        if (game.hasFlag(262144)) {
            menuState = 1;
            cursorIndex = 0;
            cursorIndex = -1;
        } else if (!game.hasFlag(4096) && !game.hasFlag(8192)) {
            if (!game.hasFlag(32768) && !game.hasFlag(16384)) {
                if (touchResult == 1 || game.hasFlag(131072) || game.hasFlag(65536)) {
                    submitAction(pendingAction, pendingSkill, enemyUnits[targetIndex].unitId);
                }
            } else {
                do {
                    if (targetIndex < 5) {
                        targetIndex++;
                    } else {
                        targetIndex = 0;
                    }
                } while (enemyUnits[targetIndex] == null || enemyUnits[targetIndex].dead);
            }
        } else {
            do {
                if (targetIndex > 0) {
                    targetIndex--;
                } else {
                    targetIndex = 5;
                }
            } while (enemyUnits[targetIndex] == null || enemyUnits[targetIndex].dead);
        }
    }

    private void queueHealEffect(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 14;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Undoes toGuideIndex: 1 becomes 3, 9 becomes 0, other values rise by one, so
     * fromGuideIndex(0) is 1, matching toGuideIndex(1) = 0.
     */
    private int fromGuideIndex(int guide) {
        return guide != 2 ? guide == 1 ? 3 : guide == 9 ? 0 : guide + 1 : 2;
    }

    /**
     * Uses a 70 by 100 box per ally, and tapping the current target confirms. Stepping skips empty
     * and removed slots, with 4096 or 16384 going back and 32768 or 8192 going forward.
     */
    private void handleAllyTarget() {
        int touched = 0;
        for (int i = 0; i < allyUnits.length; i++) {
            if (allyUnits[i] != null && game.isInRange(allyUnits[i].posX - 35, allyUnits[i].posY - 100 + 10, 70, 100, false)) {
                if (targetIndex != i) {
                    targetIndex = (byte) i;
                } else {
                    touched = 1;
                }
            }
        }
        if (game.hasFlag(262144)) {
            menuState = 1;
        } else if (!game.hasFlag(4096) && !game.hasFlag(16384)) {
            if (!game.hasFlag(32768) && !game.hasFlag(8192)) {
                if (touched != 0 || game.hasFlag(131072) || game.hasFlag(65536)) {
                    submitAction(pendingAction, pendingSkill, allyUnits[targetIndex].unitId);
                }
            } else {
                do {
                    if (targetIndex < 5) {
                        targetIndex++;
                    } else {
                        targetIndex = 0;
                    }
                } while (allyUnits[targetIndex] == null || allyUnits[targetIndex].removed);
            }
        } else {
            do {
                if (targetIndex > 0) {
                    targetIndex--;
                } else {
                    targetIndex = 5;
                }
            } while (allyUnits[targetIndex] == null || allyUnits[targetIndex].removed);
        }
    }

    /**
     * Type 17 plays the miss pose on the target.
     */
    private void queueMiss(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 17;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Input for state 3 when not watching. An open popup takes the next touch, confirm or cancel.
     * With no living enemy nothing is handled; otherwise menuState picks the grid, target, list or
     * bag handler.
     */
    private void handleInput() {
        if (hasMessage) {
            if (!game.isTouched() && !game.hasFlag(131072) && !game.hasFlag(65536)) {
                if (game.hasFlag(262144)) {
                    BaseCanvas.touchX = -1000;
                    hasMessage = false;
                }
            } else {
                BaseCanvas.touchX = -1000;
                hasMessage = false;
            }
        } else if (findSingleEnemy() != -2) {
            if (menuState == 1) {
                PlayerData player = GameEngine.getPlayer();
                int pressed = 0;
                // Polls all twelve buttons and the last one touched sets the cursor. In auto mode
                // only 9-11 count as presses, and on the pet's turn 4, 5 and 7 do not.
                for (int i = 0; i < 12; i++) {
                    if (isButtonPressed(i)) {
                        cursorIndex = (byte) i;
                        if (GameEngine.getPlayer().autoFight) {
                            if (i > 8) {
                                pressed = 1;
                            }
                        } else {
                            Tools.log("-----battle handaction BATTLE_ACTION_MAIN");
                            if (playerTurn) {
                                Tools.log("-----battle handaction BATTLE_ACTION_MAIN --1");
                                pressed = 1;
                            } else {
                                Tools.log("-----battle handaction BATTLE_ACTION_MAIN --2");
                                if (i != 4 && i != 5 && i != 7) {
                                    pressed = 1;
                                }
                            }
                        }
                    }
                }
                // Flags move the cursor: 8192 back one, 16384 forward one, 32768 forward two and
                // 4096 back two, wrapping through menuCount.
                if (game.hasFlag(8192)) {
                    if (cursorIndex > 0) {
                        cursorIndex--;
                    } else {
                        cursorIndex = (byte) (menuCount - 1);
                    }
                } else if (game.hasFlag(16384)) {
                    if (cursorIndex < menuCount - 1) {
                        cursorIndex++;
                    } else {
                        cursorIndex = 0;
                    }
                } else if (game.hasFlag(32768)) {
                    if (cursorIndex < menuCount - 1) {
                        cursorIndex += 2;
                    } else {
                        cursorIndex = 0;
                    }
                } else if (game.hasFlag(4096)) {
                    if (cursorIndex > 1) {
                        cursorIndex -= 2;
                    } else {
                        cursorIndex = (byte) (menuCount - 1);
                    }
                } else if (pressed != 0 || game.hasFlag(131072) || game.hasFlag(65536)) {
                    if (playerTurn) {
                        // Player turn: buttons 0 and 7 need a target; 1 opens the bag, 2 the
                        // skills (refused under buffType 1), 3 sends action 4, 4 opens summons, 5
                        // sends 6 only with a pet, 6 sends 7 aimed at the pet, 8 sends 9, 9
                        // toggles auto, 10 chat, 11 mail.
                        if (cursorIndex != 0 && cursorIndex != 7) {
                            if (cursorIndex == 1) {
                                if (itemMenu == null) {
                                    itemMenu = new BackPackWidget(game);
                                }
                                itemMenu.setFlag(0);
                                menuState = 3;
                                BackPackWidget.quickItemIds = new int[1];
                                BackPackWidget.quickItemIds[0] = lastX;
                                PackGrid.getInstance().focusItem(lastX);
                            } else if (cursorIndex == 2) {
                                if (allyUnits[mainUnitIndex].buffType == 1) {
                                    showMessage("\u5c01\u5370\u671f\u95f4\u65e0\u6cd5\u65bd\u6cd5");
                                    return;
                                }
                                menuState = 5;
                                PlayerData owner = GameEngine.getPlayer();
                                if (owner.skillCount() > 0) {
                                    selectPanel = new ListBox(Tools.listX, Tools.listY, Tools.listWidth, Tools.rowSize, Tools.listRows, owner.skillCount(), 20);
                                    selectPanel.setListener(this);
                                } else {
                                    selectPanel = null;
                                }
                            } else if (cursorIndex == 3) {
                                submitAction(4, 0, 0);
                            } else if (cursorIndex == 4) {
                                menuState = 6;
                                PlayerData owner = GameEngine.getPlayer();
                                if (owner.petCount() > 0) {
                                    selectPanel = new ListBox(Tools.listX, Tools.listY, Tools.listWidth, Tools.rowSize, Tools.listRows, owner.petCount(), 20);
                                    selectPanel.setListener(this);
                                } else {
                                    selectPanel = null;
                                }
                            } else if (cursorIndex == 5) {
                                if (allyUnits[mainUnitIndex + 1] == null) {
                                    showPopup("\u6ca1\u6709\u5ba0\u7269\u65e0\u6cd5\u6536\u56de");
                                    return;
                                }
                                submitAction(6, 0, 0);
                            } else if (cursorIndex == 6) {
                                if (allyUnits[mainUnitIndex + 1] != null) {
                                    submitAction(7, 0, allyUnits[mainUnitIndex + 1].unitId);
                                }
                            } else if (cursorIndex == 8) {
                                submitAction(9, 0, 0);
                            } else if (cursorIndex == 9) {
                                Tools.log("battle go anto !!");
                                if (player.autoFight) {
                                    setAutoFight(false);
                                } else {
                                    setAutoFight(true);
                                }
                            } else if (cursorIndex == 10) {
                                openChat();
                            } else if (cursorIndex == 11) {
                                openMail();
                            }
                        } else {
                            if (cursorIndex == 0) {
                                pendingAction = 1;
                            } else {
                                pendingAction = 8;
                            }
                            pendingSkill = 0;
                            // With one living enemy the action goes out at once; otherwise the
                            // enemy menu opens on the default target.
                            int enemy = findSingleEnemy();
                            if (enemy >= 0) {
                                submitAction(pendingAction, 0, enemy);
                            } else {
                                menuState = 2;
                                targetIndex = (byte) findDefaultTarget();
                            }
                        }
                    } else if (cursorIndex == 0) {
                        pendingAction = 1;
                        pendingSkill = 0;
                        int enemy = findSingleEnemy();
                        if (enemy >= 0) {
                            submitAction(pendingAction, 0, enemy);
                        } else {
                            menuState = 2;
                            targetIndex = (byte) findDefaultTarget();
                        }
                    } else if (cursorIndex == 1) {
                        if (itemMenu == null) {
                            itemMenu = new BackPackWidget(game);
                        }
                        itemMenu.setFlag(0);
                        menuState = 3;
                        BackPackWidget.quickItemIds = new int[1];
                        BackPackWidget.quickItemIds[0] = lastY;
                    } else if (cursorIndex == 2) {
                        if (allyUnits[mainUnitIndex + 1].buffType == 1) {
                            showMessage("\u5c01\u5370\u671f\u95f4\u65e0\u6cd5\u65bd\u6cd5");
                            return;
                        }
                        menuState = 7;
                        PlayerData owner = GameEngine.getPlayer();
                        Pet pet = owner.getPet(owner.activePetIndex());
                        if (pet != null) {
                            pet.loadSkills();
                            if (pet.skillCount() > 0) {
                                selectPanel = new ListBox(Tools.listX, Tools.listY, Tools.listWidth, Tools.rowSize, Tools.listRows, pet.skillCount(), 20);
                                selectPanel.setListener(this);
                            } else {
                                selectPanel = null;
                            }
                        }
                    } else if (cursorIndex == 3) {
                        submitAction(4, 0, 0);
                    } else if (cursorIndex == 6) {
                        if (allyUnits[mainUnitIndex] != null) {
                            submitAction(7, 0, allyUnits[mainUnitIndex].unitId);
                        }
                    } else if (cursorIndex == 8) {
                        submitAction(9, 0, 0);
                    } else if (cursorIndex == 9) {
                        setAutoFight(true);
                    } else if (cursorIndex == 10) {
                        openChat();
                    } else if (cursorIndex == 11) {
                        openMail();
                    }
                }
                // Touching an enemy from the grid targets it; touching the already targeted one
                // sends a plain attack.
                int touchResult = -1;
                if (game.isTouched()) {
                    int i = 0;
                    while (true) {
                        if (i >= enemyUnits.length) {
                            touchResult = 0;
                            break;
                        }
                        if (enemyUnits[i] != null && game.isInRange(enemyUnits[i].posX - 50, enemyUnits[i].posY - 100 + 5, 100, 100, false)) {
                            if (targetIndex != i) {
                                targetIndex = (byte) i;
                                Tools.log("battle handle main targetsel = " + (int) targetIndex);
                                touchResult = -1;
                                break;
                            }
                            touchResult = 1;
                            break;
                        }
                        i++;
                    }
                }
                if (touchResult == 1) {
                    submitAction(1, 0, enemyUnits[targetIndex].unitId);
                }
                return;
            }
            if (menuState == 2) {
                handleEnemyTarget();
            } else if (menuState == 5) {
                // The chosen skill must be affordable, and skill 121 also needs HP of at least 60
                // percent of max (300 of 500). Skills below 100 target enemies and the rest
                // allies, starting at the player's own unit; cancel returns to the grid with the
                // cursor on button 2.
                game.flushPackets();
                if (selectPanel != null) {
                    Choice event = selectPanel.handleTouch(MainCanvas.getInstance().eventCode);
                    if (event.action == 2) {
                        int index = event.index;
                        pendingAction = 2;
                        PlayerData player = GameEngine.getPlayer();
                        pendingSkill = player.getSkillId(index);
                        if (pendingSkill != -1) {
                            if (player.getMp() < player.getSkillMp(index)) {
                                showPopup("\u6cd5\u529b\u4e0d\u591f\u4e0d\u80fd\u4f7f\u7528");
                            } else if (pendingSkill == 121 && player.getHp() < player.getMaxHp() * 60 / 100) {
                                showPopup("\u6c14\u8840\u6216\u6cd5\u529b\u4e0d\u591f\uff0c\u65e0\u6cd5\u4f7f\u7528\u6280\u80fd");
                            } else if (pendingSkill < 100) {
                                menuState = 2;
                                targetIndex = (byte) findDefaultTarget();
                            } else {
                                menuState = 4;
                                targetIndex = mainUnitIndex;
                            }
                        }
                    } else if (event.action == 1) {
                        Tools.log("battle press cancel");
                        menuState = 1;
                        cursorIndex = 2;
                    }
                } else if (game.hasFlag(131072) || game.hasFlag(262144)) {
                    menuState = 1;
                    cursorIndex = 2;
                }
            } else if (menuState == 7) {
                // Pet skills below 100 target enemies and 100-149 allies; from 150 allies too,
                // except 151, 152, 153 and 158, which target enemies. MP is checked against the
                // pet unit in the slot after the player.
                game.flushPackets();
                PlayerData player = GameEngine.getPlayer();
                Pet pet = player.getPet(player.activePetIndex());
                if (selectPanel != null && pet != null) {
                    Choice event = selectPanel.handleTouch(MainCanvas.getInstance().eventCode);
                    if (event.action == 2) {
                        int index = event.index;
                        pendingSkill = pet.getSkillId(index);
                        if (pendingSkill >= 0) {
                            pendingAction = 2;
                            if (allyUnits[mainUnitIndex + 1].mp < pet.getSkillMp(index)) {
                                showPopup("\u6cd5\u529b\u4e0d\u591f\u4e0d\u80fd\u4f7f\u7528");
                            } else if (pendingSkill < 100) {
                                menuState = 2;
                                targetIndex = (byte) findDefaultTarget();
                            } else if (pendingSkill < 150) {
                                menuState = 4;
                                targetIndex = mainUnitIndex;
                            } else if (pendingSkill != 151 && pendingSkill != 152 && pendingSkill != 153 && pendingSkill != 158) {
                                menuState = 4;
                                targetIndex = mainUnitIndex;
                            } else {
                                menuState = 2;
                                targetIndex = (byte) findDefaultTarget();
                            }
                        }
                    } else if (event.action == 1) {
                        menuState = 1;
                        cursorIndex = 2;
                    }
                } else if (game.hasFlag(131072) || game.hasFlag(262144)) {
                    menuState = 1;
                    cursorIndex = 2;
                }
            } else if (menuState == 6) {
                // Choosing a pet sends action 5 with its list index at once.
                game.flushPackets();
                if (selectPanel != null) {
                    Choice event = selectPanel.handleTouch(MainCanvas.getInstance().eventCode);
                    if (event.action == 2) {
                        int index = event.index;
                        if (index >= 0) {
                            submitAction(5, index, 0);
                        }
                    } else if (event.action == 1) {
                        menuState = 1;
                    }
                } else if (game.hasFlag(131072) || game.hasFlag(262144)) {
                    menuState = 1;
                }
            } else if (menuState == 3) {
                handleItemSelect();
            } else if (menuState == 4) {
                handleAllyTarget();
            }
        }
    }

    /**
     * Type 20 starts the special attack with its cast and combo effects.
     */
    private void queueSpecialAttack(int time, int unit) {
        if (moveCount >= moves.length - 1) {
            return;
        }
        if (moves[moveCount] == null) {
            moves[moveCount] = new MoveEntry(this);
        }
        moves[moveCount].type = 20;
        moves[moveCount].time = (byte) time;
        moves[moveCount].unit = (byte) unit;
        moveCount++;
    }

    /**
     * Checks the bag result in order: -1 cancels back to the grid, battleType 24 blocks every
     * item, then battle usability, bag slot validity, and in battle types 2 and 3 isUsableInPk. An
     * accepted item becomes action 3 aimed at allies.
     */
    private void handleItemSelect() {
        if (itemMenu.update()) {
            int itemId = itemMenu.getResult();
            if (itemId == -1) {
                menuState = 1;
                cursorIndex = 1;
                cursorIndex = -1;
            } else if (battleType == 24) {
                showMessage("\u672c\u573a\u666f\u4e0d\u80fd\u4f7f\u7528!");
            } else if (!isUsableInBattle(itemId)) {
                showMessage("\u6218\u6597\u4e2d\u65e0\u6cd5\u4f7f\u7528!");
            } else if (!isBagSlotValid(itemId)) {
                showMessage("\u8be5\u884c\u56ca\u683c\u5df2\u5931\u6548\uff0c\u4e0d\u80fd\u4f7f\u7528!");
            } else if (battleType != 3 && battleType != 2 || isUsableInPk(itemId)) {
                BackPackWidget.quickItemIds = null;
                menuState = 4;
                pendingAction = 3;
                pendingSkill = itemId;
                targetIndex = mainUnitIndex;
            } else {
                showMessage("PK,\u5207\u78cb\u4e2d\u65e0\u6cd5\u4f7f\u7528");
            }
        }
    }

    /**
     * Maps sound types to MainMidlet effects: 0 and 1 play effect 0, 2 effect 1, 3 effect 2; the
     * second argument is ignored.
     */
    private void playSound(int soundType, int unused) {
        if (soundType == 0) {
            MainMidlet.playSoundEffect(0);
        } else if (soundType == 1) {
            MainMidlet.playSoundEffect(0);
        } else if (soundType == 2) {
            MainMidlet.playSoundEffect(1);
        } else if (soundType == 3) {
            MainMidlet.playSoundEffect(2);
        }
    }

    /**
     * The player is settled when dead, under buffType 5 or 3, skipping, or already chosen; the pet
     * when absent, dead, under those buffs, or chosen. Both must hold before submitAction sends.
     */
    private boolean allActionsChosen() {
        return (allyUnits[mainUnitIndex].dead || allyUnits[mainUnitIndex].buffType == 5 || allyUnits[mainUnitIndex].buffType == 3
                || allyUnits[mainUnitIndex].skipNext || allyUnits[mainUnitIndex].actionType != 0)
                && (allyUnits[mainUnitIndex + 1] == null || allyUnits[mainUnitIndex + 1].dead || allyUnits[mainUnitIndex + 1].buffType == 5
                        || allyUnits[mainUnitIndex + 1].buffType == 3 || allyUnits[mainUnitIndex + 1].actionType != 0);
    }

    private void openChat() {
        game.openChat();
    }

    private void openMail() {
        game.openMail();
    }

    /**
     * Turns auto off and rebuilds the menu: a full prepareMenu while choosing, otherwise button 10
     * alone.
     */
    public void onResume() {
        GameEngine.getPlayer().autoFight = false;
        if (guideActive) {
            guideActive = false;
        }
        if (battleState == 3) {
            prepareMenu();
        } else {
            menuIndices[0] = 10;
            menuCount = 1;
            cursorIndex = 0;
            cursorIndex = -1;
        }
    }

    /**
     * Converts both guide codes to button indices; a player guide on button 1 during auto mode
     * switches to the auto-button guide instead.
     */
    public void startGuide(int heroGuide, int petGuide) {
        guideTypeB = toGuideIndex(heroGuide);
        guideTypeC = toGuideIndex(petGuide);
        if (guideTypeB == 1 && GameEngine.getPlayer().autoFight) {
            Tools.log("battle startGuide  true ");
            guideActive = true;
        }
    }

    /**
     * Looks up a player by entity id first, then any unit by unit id; unknown ids are ignored.
     */
    public void showUnitChat(int entityId, String unused, String text) {
        int index = findPlayerIndex(entityId);
        if (index == -1) {
            index = findUnitIndex(entityId);
        }
        if (index != -1) {
            if (index < 6) {
                allyUnits[index].showChat(text);
            } else {
                enemyUnits[index - 6].showChat(text);
            }
        }
    }

    /**
     * Draws one command button with state 0 normal, 1 pressed or 2 disabled. Layout 0 is a
     * two-column grid: index 5 sits at x 594 + 101 = 695 and y 60 + 2 * 69 = 198, plus canvas
     * offsets in landscape. The frame is one half of menuBgImage3, and the icon a square cell from
     * menuBgImage1 when disabled or menuBgImage2 otherwise.
     */
    public void drawMenuButton(Graphics g, int index, byte state) {
        if (MainCanvas.layoutMode == 0) {
            short baseX = hudOffsets[0];
            int x = index % 2 * hudOffsets[2] + baseX + (MainCanvas.isLandscape ? MainCanvas.offsetX : 0);
            short baseY = hudOffsets[1];
            int y = index / 2 * hudOffsets[3] + baseY + (MainCanvas.isLandscape ? MainCanvas.offsetY : 0);
            if (state == 1) {
                g.drawRegion(menuBgImage3, hudOffsets[2], 0, hudOffsets[2], hudOffsets[3], 0, x, y, 20);
            } else {
                g.drawRegion(menuBgImage3, 0, 0, hudOffsets[2], hudOffsets[3], 0, x, y, 20);
            }
            if (state == 2) {
                int iconSize = menuBgImage1.getWidth() >> 1;
                g.drawRegion(menuBgImage1, index % 2 * iconSize, index / 2 * iconSize, iconSize, iconSize, 0, x + hudOffsets[4], y + hudOffsets[5], 20);
            } else {
                int iconSize = menuBgImage2.getWidth() >> 1;
                g.drawRegion(menuBgImage2, index % 2 * iconSize, index / 2 * iconSize, iconSize, iconSize, 0, x + hudOffsets[4], y + hudOffsets[5], 20);
            }
            // The auto guide on button 9 wins; otherwise guide B on the player's turn or guide C
            // on the pet's frames its button with a tip, only in state 3 with the grid open.
            if (index == 9 && guideActive && this.battleState == 3 && menuState == 1) {
                g.setColor(64256);
                g.drawRect(x + 1, y + 1, hudOffsets[2] - 3, hudOffsets[3] - 3);
                if (GameEngine.getPlayer().autoFight) {
                    game.drawGuideArrow(g, x, y, "\u70b9\u51fb'\u81ea'\u53d6\u6d88\u81ea\u52a8");
                } else {
                    game.drawGuideArrow(g, x, y, "\u70b9\u51fb'\u81ea'\u81ea\u52a8\u8fdb\u884c\u4e4b\u524d\u7684\u64cd\u4f5c");
                }
            } else if (!guideActive && index == guideTypeB && playerTurn && this.battleState == 3 && menuState == 1) {
                g.setColor(64256);
                g.drawRect(x + 1, y + 1, hudOffsets[2] - 3, hudOffsets[3] - 3);
                String tip = "\u70b9\u51fb\u8fd9\u91cc";
                if (guideTypeB == 0) {
                    tip = "\u70b9\u8fd9\u91cc\u8fdb\u884c\u653b\u51fb";
                } else if (guideTypeB == 1) {
                    tip = "\u70b9\u8fd9\u91cc\u6253\u5f00\u80cc\u5305";
                } else if (guideTypeB == 2) {
                    tip = "\u70b9\u8fd9\u91cc\u6253\u5f00\u6280\u80fd\u5217\u8868";
                } else if (guideTypeB == 3) {
                    tip = "\u70b9\u8fd9\u91cc\u9009\u62e9\u9632\u5fa1";
                } else if (guideTypeB == 7) {
                    tip = "\u70b9\u8fd9\u91cc\u6355\u6349\u5ba0\u7269";
                } else if (guideTypeB == 9) {
                    tip = "\u70b9\u51fb'\u81ea'\u91cd\u590d\u4e0a\u4e00\u6b21";
                }
                game.drawGuideArrow(g, x, y, tip);
            } else if (!guideActive && index == guideTypeC && !playerTurn && this.battleState == 3 && menuState == 1) {
                g.setColor(64256);
                g.drawRect(x + 1, y + 1, hudOffsets[2] - 3, hudOffsets[3] - 3);
                String tip = "\u70b9\u51fb\u8fd9\u91cc";
                if (guideTypeC == 0) {
                    tip = "\u70b9\u8fd9\u91cc\u5ba0\u7269\u8fdb\u884c\u653b\u51fb";
                } else if (guideTypeC == 1) {
                    tip = "\u70b9\u8fd9\u91cc\u6253\u5f00\u80cc\u5305";
                } else if (guideTypeC == 2) {
                    tip = "\u70b9\u8fd9\u91cc\u6253\u5f00\u5ba0\u7269\u6280\u80fd\u5217\u8868";
                } else if (guideTypeC == 3) {
                    tip = "\u70b9\u8fd9\u91cc\u9009\u62e9\u5ba0\u7269\u9632\u5fa1";
                } else if (guideTypeC == 9) {
                    tip = "\u70b9\u51fb'\u81ea'\u91cd\u590d\u4e0a\u4e00\u6b21";
                }
                game.drawGuideArrow(g, x, y, tip);
            }
        } else if (MainCanvas.layoutMode == 1) {
            // Layout 1 is one row, buttons 40 pixels apart at y 280; frames come from bt3Image by
            // state and icons from bt2Image by index, each cell a square of the image's height.
            int x = singleLayout[0] + singleLayout[2] * index;
            short y = singleLayout[1];
            int size = bt3Image.getHeight();
            Tools.drawImageClipped(g, bt3Image, state * size, 0, size, size, x, y);
            int iconSize = bt2Image.getHeight();
            Tools.drawImageClipped(g, bt2Image, index * iconSize, 0, iconSize, iconSize, x, y);
            if (index == 9 && guideActive && this.battleState == 3 && menuState == 1) {
                g.setColor(64256);
                g.drawRect(x + 1, y + 1, size - 3, size - 3);
                if (GameEngine.getPlayer().autoFight) {
                    Tools.log("--battle drawSingle ---1");
                    game.drawGuideArrow3(g, x, y, "\u70b9\u51fb'\u81ea'\u53d6\u6d88\u81ea\u52a8");
                } else {
                    game.drawGuideArrow3(g, x, y, "\u70b9\u51fb'\u81ea'\u81ea\u52a8\u8fdb\u884c\u4e4b\u524d\u7684\u64cd\u4f5c");
                }
            } else {
                // Unlike layout 0, the player and pet guide checks here run one after the other
                // rather than as alternatives.
                if (!guideActive && index == guideTypeB && playerTurn && this.battleState == 3 && menuState == 1) {
                    g.setColor(64256);
                    g.drawRect(x + 1, y + 1, size - 3, size - 3);
                    String tip = "\u70b9\u51fb\u8fd9\u91cc";
                    if (guideTypeB == 0) {
                        tip = "\u70b9\u8fd9\u91cc\u8fdb\u884c\u653b\u51fb";
                    } else if (guideTypeB == 1) {
                        tip = "\u70b9\u8fd9\u91cc\u6253\u5f00\u80cc\u5305";
                    } else if (guideTypeB == 2) {
                        tip = "\u70b9\u8fd9\u91cc\u6253\u5f00\u6280\u80fd\u5217\u8868";
                    } else if (guideTypeB == 3) {
                        tip = "\u70b9\u8fd9\u91cc\u9009\u62e9\u9632\u5fa1";
                    } else if (guideTypeB == 7) {
                        tip = "\u70b9\u8fd9\u91cc\u6355\u6349\u5ba0\u7269";
                    } else if (guideTypeB == 9) {
                        tip = "\u70b9\u51fb'\u81ea'\u91cd\u590d\u4e0a\u4e00\u6b21";
                    }
                    game.drawGuideArrow3(g, x, y, tip);
                }
                if (!guideActive && index == guideTypeC && !playerTurn && this.battleState == 3 && menuState == 1) {
                    g.setColor(64256);
                    g.drawRect(x + 1, y + 1, size - 3, size - 3);
                    String tip = "\u70b9\u51fb\u8fd9\u91cc";
                    if (guideTypeC == 0) {
                        tip = "\u70b9\u8fd9\u91cc\u8fdb\u884c\u653b\u51fb";
                    } else if (guideTypeC == 1) {
                        tip = "\u70b9\u8fd9\u91cc\u6253\u5f00\u80cc\u5305";
                    } else if (guideTypeC == 2) {
                        tip = "\u70b9\u8fd9\u91cc\u6253\u5f00\u6280\u80fd\u5217\u8868";
                    } else if (guideTypeC == 3) {
                        tip = "\u70b9\u8fd9\u91cc\u9009\u62e9\u9632\u5fa1";
                    } else if (guideTypeC == 9) {
                        tip = "\u70b9\u51fb'\u81ea'\u91cd\u590d\u4e0a\u4e00\u6b21";
                    }
                    game.drawGuideArrow3(g, x, y, tip);
                }
            }
        }
    }

    @Override
    public void drawBackground(Graphics g, int index, int x, int y, int width, int height, int flag) {
        // ListItemRenderer callback: every row gets the small frame; the selected-row background
        // draws nothing extra.
        MainCanvas.drawSmallFrame(g, x, y, width);
    }

    @Override
    public void drawBackgroundSelected(Graphics g, int index, int x, int y, int width, int height, int flag, ListBox box) {}

    /**
     * Paints the side panel and the twelve buttons. Watching adds a caption and, in layout 0, the
     * titled panel, with only buttons 8, 10 and 11 live. Playing keeps 10 and 11 normal; auto
     * leaves only 9 live among the rest, a locked state disables all, and the pet turn disables 4,
     * 5 and 7.
     */
    public void drawCommandBar(Graphics g, boolean watching) {
        if (watching) {
            if (MainCanvas.layoutMode == 0) {
                g.setColor(16777215);
                int textWidth = Tools.stringWidth("\u70b9\u51fb'\u9003'\u53d6\u6d88\u89c2\u770b");
                g.drawString("\u70b9\u51fb'\u9003'\u53d6\u6d88\u89c2\u770b", (MainCanvas.screenWidth - textWidth) / 2, 258, 20);
                int panelX = 591;
                int titleY = 15;
                int panelY = 54;
                int panelHeight = 246;
                int halfWidth = menuBgImage3.getWidth() >> 1;
                menuBgImage3.getHeight();
                if (MainCanvas.layoutMode == 0) {
                    panelX = (MainCanvas.isLandscape ? MainCanvas.offsetX : 0) + 591;
                    titleY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 15;
                    panelY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 54;
                    int buttonsY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 58;
                    int buttonsX = (MainCanvas.isLandscape ? MainCanvas.offsetX : 0) + 594;
                    int iconsY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 60;
                    panelHeight = 426;
                }
                Image background = menuBgImage;
                int backgroundY;
                if (MainCanvas.isLandscape) {
                    backgroundY = MainCanvas.offsetY;
                } else {
                    backgroundY = 0;
                }
                backgroundY += 0;
                g.drawImage(background, panelX, backgroundY, 20);
                g.setColor(16777215);
                g.drawString("\u89c2\u6218", panelX + 104, titleY, 17);
                g.setColor(16637580);
                g.fillRect(panelX, panelY, 208, panelHeight);
            } else if (MainCanvas.layoutMode == 1) {
                g.setColor(16777215);
                int textWidth = Tools.stringWidth("\u70b9\u51fb'\u9003'\u53d6\u6d88\u89c2\u770b");
                g.drawString("\u70b9\u51fb'\u9003'\u53d6\u6d88\u89c2\u770b", (MainCanvas.screenWidth - textWidth) / 2, 100, 20);
            }
            for (int i = 0; i < 12; i++) {
                if (i >= 8 && i != 9) {
                    if (i == cursorIndex) {
                        drawMenuButton(g, i, (byte) 1);
                    } else {
                        drawMenuButton(g, i, (byte) 0);
                    }
                } else {
                    drawMenuButton(g, i, (byte) 2);
                }
            }
            return;
        }
        if (MainCanvas.layoutMode == 0) {
            int panelX = (MainCanvas.isLandscape ? MainCanvas.offsetX : 0) + 591;
            int titleY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 15;
            int panelY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 54;
            int drawX = (MainCanvas.isLandscape ? MainCanvas.offsetX : 0) + 591;
            int drawTitleY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 15;
            int drawPanelY = (MainCanvas.isLandscape ? MainCanvas.offsetY : 0) + 54;
            Image background = menuBgImage;
            int backgroundY;
            if (MainCanvas.isLandscape) {
                backgroundY = MainCanvas.offsetY;
            } else {
                backgroundY = 0;
            }
            backgroundY += 0;
            g.drawImage(background, drawX, backgroundY, 20);
            String title = playerTurn ? "\u4e3b\u89d2" : "\u5ba0\u7269";
            g.setColor(16777215);
            g.drawString(title, drawX + 104, drawTitleY, 17);
            g.setColor(16637580);
            g.fillRect(drawX, drawPanelY, 208, 426);
        } else if (MainCanvas.layoutMode == 1 && battleState == 3) {
            g.setColor(16777215);
            String text;
            int textWidth;
            if (playerTurn) {
                text = "\u5df2\u65b9\u884c\u52a8\u4e2d...";
                textWidth = Tools.stringWidth("\u5df2\u65b9\u884c\u52a8\u4e2d...");
            } else {
                text = "\u5df2\u65b9\u5ba0\u7269\u884c\u52a8...";
                textWidth = Tools.stringWidth("\u5df2\u65b9\u5ba0\u7269\u884c\u52a8...");
            }
            g.drawString(text, (MainCanvas.screenWidth - textWidth) / 2, 100, 20);
        }
        for (int i = 0; i < 12; i++) {
            if (i != 10 && i != 11) {
                if (GameEngine.getPlayer().autoFight) {
                    if (i > 8) {
                        if (i == cursorIndex) {
                            drawMenuButton(g, i, (byte) 1);
                        } else {
                            drawMenuButton(g, i, (byte) 0);
                        }
                    } else {
                        drawMenuButton(g, i, (byte) 2);
                    }
                } else if (playerTurn) {
                    if (isMenuLocked()) {
                        drawMenuButton(g, i, (byte) 2);
                    } else if (i == cursorIndex) {
                        drawMenuButton(g, i, (byte) 1);
                    } else {
                        drawMenuButton(g, i, (byte) 0);
                    }
                } else if (i != 4 && i != 5 && i != 7) {
                    if (isMenuLocked()) {
                        drawMenuButton(g, i, (byte) 2);
                    } else if (i == cursorIndex) {
                        drawMenuButton(g, i, (byte) 1);
                    } else {
                        drawMenuButton(g, i, (byte) 0);
                    }
                } else {
                    drawMenuButton(g, i, (byte) 2);
                }
            } else {
                drawMenuButton(g, i, (byte) 0);
            }
        }
        // In auto mode the remaining rounds are shown; layout 0 draws the count one button width
        // right of button 9's cell, plus canvas offsets.
        if (GameEngine.getPlayer().autoFight) {
            if (MainCanvas.layoutMode == 0) {
                int x = hudOffsets[0] + hudOffsets[2] * 1 + MainCanvas.offsetX;
                int y = hudOffsets[1] + hudOffsets[3] * 4 + MainCanvas.offsetY;
                if (GameEngine.getPlayer().autoFight && !watching) {
                    GameEngine.drawSmallNumber(g, 1, x + hudOffsets[2], y, GameEngine.getPlayer().autoRounds);
                }
                return;
            }
            g.setColor(16777215);
            g.drawString("\u81ea\u52a8\u6218\u6597\u8fd8\u5269\u4f59" + GameEngine.getPlayer().autoRounds + "\u56de\u5408", 163, 257, 20);
        }
    }

    /**
     * Parses a batch of actions. Leftover actions are applied first; then each record starts with
     * actor id and kind, followed by kind-specific fields. Past loading, playback starts with
     * poison damage if any, otherwise the first action; while loading, loadStep's last step starts
     * it.
     */
    public void readActions(PacketReader reader) {
        if (this.battleState == 0) {
            this.battleState = 1;
            tickCounter = 0;
        }
        applyAllActions();
        actions = null;
        actionCount = reader.readByte();
        if (actionCount < 0) {
            actionCount = 0;
        }
        actions = new BattleAction[actionCount];
        for (int i = 0; i < actionCount; i++) {
            actions[i] = new BattleAction();
            actions[i].actorId = reader.readByte();
            actions[i].kind = reader.readByte();
            // Kind 1: target and hit flag, and on a hit: hit type, hit count, one int per hit,
            // extra type, extra value and guard value. A negative count is read as zero.
            if (actions[i].kind == 1) {
                actions[i].targets = new byte[1];
                actions[i].hits = new byte[1];
                actions[i].extraTypes = new byte[1];
                actions[i].extraValues = new int[1];
                actions[i].guardValues = new int[1];
                actions[i].targets[0] = reader.readByte();
                actions[i].hits[0] = reader.readByte();
                if (actions[i].hits[0] == 1) {
                    actions[i].hitType = reader.readByte();
                    actions[i].hitCount = reader.readByte();
                    if (actions[i].hitCount < 0) {
                        actions[i].hitCount = 0;
                    }
                    actions[i].values = new int[actions[i].hitCount];
                    for (int hit = 0; hit < actions[i].hitCount; hit++) {
                        actions[i].values[hit] = reader.readInt();
                    }
                    actions[i].extraTypes[0] = reader.readByte();
                    actions[i].extraValues[0] = reader.readInt();
                    actions[i].guardValues[0] = reader.readInt();
                }
            } else if (actions[i].kind == 2) {
                // Kind 2: unsigned skill id and target count, then per target the target, hit,
                // counter, value, extra type, extra value and, only for skill ids below 50, a
                // guard value; MP cost last.
                actions[i].skillId = (short) reader.readUnsignedShort();
                actions[i].targetCount = reader.readByte();
                if (actions[i].targetCount < 0) {
                    actions[i].targetCount = 0;
                }
                actions[i].targets = new byte[actions[i].targetCount];
                actions[i].hits = new byte[actions[i].targetCount];
                actions[i].values = new int[actions[i].targetCount];
                actions[i].counters = new byte[actions[i].targetCount];
                actions[i].extraTypes = new byte[actions[i].targetCount];
                actions[i].extraValues = new int[actions[i].targetCount];
                actions[i].guardValues = new int[actions[i].targetCount];
                for (int t = 0; t < actions[i].targetCount; t++) {
                    actions[i].targets[t] = reader.readByte();
                    actions[i].hits[t] = reader.readByte();
                    actions[i].counters[t] = reader.readByte();
                    actions[i].values[t] = reader.readInt();
                    actions[i].extraTypes[t] = reader.readByte();
                    actions[i].extraValues[t] = reader.readInt();
                    if (actions[i].skillId < 50) {
                        actions[i].guardValues[t] = reader.readInt();
                    }
                }
                actions[i].mpCost = reader.readInt();
            } else if (actions[i].kind == 3) {
                // Kind 3: target, then HP and MP amounts.
                actions[i].targets = new byte[1];
                actions[i].values = new int[2];
                actions[i].targets[0] = reader.readByte();
                actions[i].values[0] = reader.readInt();
                actions[i].values[1] = reader.readInt();
            } else if (actions[i].kind == 4) {
                actions[i].result = reader.readByte();
            } else if (actions[i].kind == 5) {
                // Kind 5: on success a full pet record whose side follows the owner's index; an
                // unknown owner makes the method return here, leaving the rest of the packet
                // unread.
                actions[i].result = reader.readByte();
                if (actions[i].result == 1) {
                    byte slot = reader.readByte();
                    int id = reader.readInt();
                    String name = reader.readString();
                    int modelId = reader.readUnsignedShort();
                    int maxHp = reader.readInt();
                    int hp = reader.readInt();
                    int maxMp = reader.readInt();
                    int mp = reader.readInt();
                    byte ownerIndex = (byte) findUnitIndex(actions[i].actorId);
                    if (ownerIndex == -1) {
                        return;
                    }
                    BattleUnit pet = new BattleUnit(id, 2, slot, name, ownerIndex < 6);
                    pet.attachTo(game, this);
                    pet.modelId = (short) modelId;
                    pet.hp = hp;
                    pet.maxHp = maxHp;
                    pet.mp = mp;
                    pet.maxMp = maxMp;
                    actions[i].units = new BattleUnit[1];
                    actions[i].units[0] = pet;
                }
            } else if (actions[i].kind == 6) {
                actions[i].result = reader.readByte();
            } else if (actions[i].kind == 7) {
                actions[i].result = reader.readByte();
            } else if (actions[i].kind == 8) {
                // Kind 8: target, result, and on failure a message string.
                actions[i].targets = new byte[1];
                actions[i].targets[0] = reader.readByte();
                actions[i].result = reader.readByte();
                if (actions[i].result == 0) {
                    actions[i].message = reader.readString();
                }
            } else if (actions[i].kind == 9) {
                actions[i].result = reader.readByte();
            } else if (actions[i].kind == 10) {
                // Kind 10: a skill with exactly one target, its hit, value, extra value and MP
                // cost.
                actions[i].skillId = (short) reader.readUnsignedShort();
                actions[i].targetCount = 1;
                actions[i].targets = new byte[1];
                actions[i].hits = new byte[1];
                actions[i].extraValues = new int[1];
                actions[i].values = new int[1];
                actions[i].targets[0] = reader.readByte();
                actions[i].hits[0] = reader.readByte();
                actions[i].values[0] = reader.readInt();
                actions[i].extraValues[0] = reader.readInt();
                actions[i].mpCost = reader.readInt();
            } else if (actions[i].kind == 11) {
                // Kind 11: skill id, then the same hit layout as kind 1, then MP cost.
                actions[i].skillId = (short) reader.readUnsignedShort();
                actions[i].targets = new byte[1];
                actions[i].hits = new byte[1];
                actions[i].extraTypes = new byte[1];
                actions[i].extraValues = new int[1];
                actions[i].guardValues = new int[1];
                actions[i].targets[0] = reader.readByte();
                actions[i].hits[0] = reader.readByte();
                if (actions[i].hits[0] == 1) {
                    actions[i].hitType = reader.readByte();
                    actions[i].hitCount = reader.readByte();
                    if (actions[i].hitCount < 0) {
                        actions[i].hitCount = 0;
                    }
                    actions[i].values = new int[actions[i].hitCount];
                    for (int hit = 0; hit < actions[i].hitCount; hit++) {
                        actions[i].values[hit] = reader.readInt();
                    }
                    actions[i].extraTypes[0] = reader.readByte();
                    actions[i].extraValues[0] = reader.readInt();
                    actions[i].guardValues[0] = reader.readInt();
                }
                actions[i].mpCost = reader.readInt();
            } else if (actions[i].kind == 12) {
                actions[i].mpCost = reader.readInt();
            } else if (actions[i].kind == 13) {
                actions[i].skillId = (short) reader.readUnsignedShort();
                actions[i].hits = new byte[1];
                actions[i].hits[0] = reader.readByte();
            } else if (actions[i].kind == 14) {
                // Kind 14: a hit flag and a list of entries, each led by a byte; only entries led
                // by 0 carry a monster record, and the others leave their place in units empty.
                actions[i].hits = new byte[1];
                actions[i].hits[0] = reader.readByte();
                byte count = reader.readByte();
                if (count < 0) {
                    count = 0;
                }
                actions[i].unitCount = count;
                actions[i].units = new BattleUnit[count];
                for (int u = 0; u < count; u++) {
                    if (reader.readByte() == 0) {
                        byte slot = reader.readByte();
                        int id = reader.readInt();
                        String name = reader.readString();
                        int modelId = reader.readUnsignedShort();
                        BattleUnit monster = new BattleUnit(id, 0, slot, name, false);
                        monster.attachTo(game, this);
                        monster.modelId = (short) modelId;
                        monster.maxHp = reader.readInt();
                        monster.hp = reader.readInt();
                        monster.talkType = reader.readByte();
                        monster.tip = reader.readString();
                        actions[i].units[u] = monster;
                    }
                }
            }
        }
        PlayerData player = GameEngine.getPlayer();
        // Each batch uses up one auto round.
        if (player.autoFight) {
            player.autoRounds--;
        }
        if (this.battleState != 1) {
            lastTickTime = System.currentTimeMillis();
            if (!applyPoisonDamage()) {
                nextAction();
            }
        }
    }

    /**
     * Reads and discards an int, then the result. A win outside watch mode in battle types 1 or 5
     * carries experience, money, a counted list of item ids and pet experience, shown only when
     * not negative, joined with '|' into one dialog. A loss runs the defeat hooks. Only states 5
     * and 3 move to the result at once; elsewhere tickWait notices finished later.
     */
    public void readResult(PacketReader reader, boolean watching) {
        reader.readInt();
        resultType = reader.readByte();
        if (resultType == 1 && !watching && (battleType == 1 || battleType == 5)) {
            String text = "\u83b7\u5f97\u7ecf\u9a8c" + reader.readInt();
            int money = reader.readInt();
            String reward = text + "|\u83b7\u5f97\u91d1\u94b1" + money;
            byte itemCount = reader.readByte();
            for (int i = 0; i < itemCount; i++) {
                short itemId = reader.readShort();
                ItemDef info = ItemManager.getInstance().getItem(itemId);
                reward = reward + "|\u83b7\u5f97" + info.name;
            }
            int petExp = reader.readInt();
            String fullReward = petExp >= 0 ? reward + "|\u5ba0\u7269\u7ecf\u9a8c" + petExp : reward;
            game.showDialog(fullReward);
        }
        if (resultType == 0) {
            game.onDefeat();
            GameEngine.getPlayer().onBattleEnd();
        }
        finished = true;
        if (battleState == 5 || battleState == 3) {
            battleState = 7;
            tickCounter = 0;
        }
    }

    /**
     * Called once per frame by handleKeys: raises the tick, then runs the current state's step.
     * GameEngine.busy is true only while moves play. State 0 waits 8 ticks, state 4 two, and state
     * 7 five before ending the battle and replaying any stored packet.
     */
    public void update(boolean watching) {
        tickCounter++;
        GameEngine.busy = false;
        switch (battleState) {
            case 0:
                if (tickCounter == 8) {
                    battleState = 1;
                    tickCounter = 0;
                }
                break;
            case 1:
                loadStep();
                break;
            case 2:
                tickWait(watching);
                break;
            case 3:
                tickAutoFight();
                break;
            case 4:
                if (tickCounter >= 2) {
                    nextAction();
                }
                break;
            case 6:
                GameEngine.busy = true;
                processMoves();
                break;
            case 7:
                if (tickCounter > 5) {
                    game.endBattle();
                    if (battleData != null) {
                        Tools.log("battle just go a battle !!!");
                        game.readLoginPacket(battleData);
                        battleData = null;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Hit-tests button index with the same geometry drawMenuButton uses; a hit moves touchX to
     * -1000 so the same touch triggers no other check.
     */
    public boolean isButtonPressed(int index) {
        boolean pressed = false;
        if (MainCanvas.layoutMode == 0) {
            short baseX = hudOffsets[0];
            int x = index % 2 * hudOffsets[2] + baseX + (MainCanvas.isLandscape ? MainCanvas.offsetX : 0);
            short baseY = hudOffsets[1];
            int y = index / 2 * hudOffsets[3] + baseY + (MainCanvas.isLandscape ? MainCanvas.offsetY : 0);
            pressed = game.isInRange(x, y, hudOffsets[2], hudOffsets[3], false);
            if (pressed) {
                BaseCanvas.touchX = -1000;
            }
        } else if (MainCanvas.layoutMode == 1) {
            short baseX = singleLayout[0];
            int x = singleLayout[2] * index + baseX;
            short y = singleLayout[1];
            pressed = game.isInRange(x, y, singleLayout[2], singleLayout[3], false);
            if (pressed) {
                BaseCanvas.touchX = -1000;
            }
        }
        return pressed;
    }

    @Override
    public Choice getKeyResult() {
        return null;
    }

    /**
     * Searches allies first, then enemies; null when no unit has the id.
     */
    public BattleUnit findUnitById(int unitId) {
        for (int i = 0; i < 6; i++) {
            if (allyUnits[i] != null && allyUnits[i].unitId == unitId) {
                return allyUnits[i];
            }
        }
        for (int i = 0; i < 6; i++) {
            if (enemyUnits[i] != null && enemyUnits[i].unitId == unitId) {
                return enemyUnits[i];
            }
        }
        return null;
    }

    /**
     * The stored values become the bag's quick item when the player or pet opens the bag.
     */
    public void setLastPos(int x, int y) {
        lastX = x;
        lastY = y;
    }

    @Override
    public void drawItem(Graphics g, int index, int x, int y, int width, int height, int flag) {
        g.setColor(16637580);
        g.fillRect(x, y, width, height);
    }

    @Override
    public void drawItemSelected(Graphics g, int index, int x, int y, int width, int height, int flag, ListBox box) {
        if (menuState == 5) {
            PlayerData player = GameEngine.getPlayer();
            int textX = x + 10;
            int textY = Tools.itemTextY + y;
            g.setColor(0);
            if (box != null && box.isSelected(index)) {
                g.setColor(16711680);
            }
            int skillId = player.getSkillId(index);
            g.drawString(game.findItemById(skillId).name, textX, textY, 20);
            int mpCost = player.getSkillMp(index);
            int target = player.getSkillTarget(index);
            g.drawString(Integer.toString(mpCost), Tools.buttonY + 10, textY, 20);
            g.drawString(Integer.toString(target), Tools.buttonW + 10, textY, 20);
        } else if (menuState == 7) {
            int textX = x + 10;
            int textY = Tools.itemTextY + y;
            PlayerData player = GameEngine.getPlayer();
            Pet pet = player.getPet(player.activePetIndex());
            if (pet != null) {
                pet.loadSkills();
                g.setColor(0);
                if (box != null && box.isSelected(index)) {
                    g.setColor(16711680);
                }
                int skillId = pet.getSkillId(index);
                if (skillId < 160) {
                    g.drawString(game.findItemById(skillId).name, textX, textY, 20);
                    int mpCost = pet.getSkillMp(index);
                    int target = pet.getSkillTarget(index);
                    g.drawString(Integer.toString(mpCost), Tools.buttonY + 10, textY, 20);
                    g.drawString(Integer.toString(target), Tools.buttonW + 10, textY, 20);
                }
            }
        } else if (menuState == 6) {
            g.setColor(0);
            int textY = Tools.itemTextY + y;
            Pet pet = GameEngine.getPlayer().getPet(index);
            g.drawString(pet.name, x + 10, textY, 20);
            g.drawString(Integer.toString(pet.level), Tools.buttonW + 10, textY, 20);
        }
    }

    /**
     * Paints by battleState, then the shared extras: the command bar again when watching, the
     * timed message, the popup and the engine overlay. State 7 draws the result image 135 pixels
     * down (110 in layout 1), and when watching returns before the extras.
     */
    public void draw(Graphics g, boolean watching) {
        switch (battleState) {
            case 0:
                drawStartScreen(g);
                break;
            case 1:
                drawLoading(g);
                break;
            case 2:
                drawField(g);
                drawCommandBar(g, watching);
                break;
            case 3:
                drawActionMenu(g, watching);
                break;
            case 4:
                drawField(g);
                drawCommandBar(g, watching);
                break;
            case 5:
                drawWaitScreen(g, watching);
                drawCommandBar(g, watching);
                break;
            case 6:
                drawBattleUi(g, watching);
                drawCommandBar(g, watching);
                break;
            case 7:
                drawField(g);
                if (!watching) {
                    int resultY = 135;
                    if (MainCanvas.layoutMode == 0) {
                        if (MainCanvas.isLandscape) {
                            resultY = MainCanvas.offsetY;
                        } else {
                            resultY = 0;
                        }
                        resultY += 135;
                    } else if (MainCanvas.layoutMode == 1) {
                        resultY = 110;
                    }
                    if (resultType == 1) {
                        g.drawImage(winImage, MainCanvas.screenWidth >> 1, resultY, 17);
                        break;
                    }
                    g.drawImage(loseImage, MainCanvas.screenWidth >> 1, resultY, 17);
                    break;
                }
                return;
            default:
                break;
        }
        if (watching) {
            drawCommandBar(g, watching);
        }
        if (messageTimer > 0) {
            g.setColor(16777215);
            g.drawString(message, MainCanvas.screenWidth / 2, MainCanvas.screenHeight / 2 - 40, 17);
            messageTimer--;
        }
        if (hasMessage) {
            drawPopup(g);
        }
        game.drawOverlay(g);
    }

    /**
     * Makes two passes over the unit list. The first only finds the player's own slot and sets
     * mainUnitIndex; the reader then rewinds and the second pass builds units, deciding sides from
     * that slot and flipping them when watching.
     */
    public void readUnits(PacketReader reader, boolean watching) {
        byte mySlot = 0;
        PlayerData player = GameEngine.getPlayer();
        byte count = reader.readByte();
        int start = reader.getPosition();
        int i = 0;
        // First pass only looks for the player's own slot.
        while (i < count) {
            byte type = reader.readByte();
            byte slot;
            // Type 0 records skip a string by its short length and then 11 bytes, the size of the
            // model short, two ints and one byte the second pass reads; type 1 skips 21 and type 2
            // skips 18 on the same basis.
            if (type == 0) {
                reader.readByte();
                reader.readInt();
                reader.skip(reader.readShort() + 11);
                slot = mySlot;
            } else if (type == 1) {
                slot = reader.readByte();
                int id = reader.readInt();
                reader.skip(reader.readShort() + 21);
                // Only the matched player's slot is kept; every other record carries the previous
                // value forward, so mySlot ends as the player's slot, or 0 when absent, which puts
                // slots 1-6 on the ally side. Slot 9 gives mainUnitIndex 2.
                if (id == player.playerId && slot > 0 && slot <= 12) {
                    if (slot < 7) {
                        mainUnitIndex = (byte) (slot - 1);
                    } else {
                        mainUnitIndex = (byte) (slot - 7);
                    }
                } else {
                    slot = mySlot;
                }
            } else {
                if (type == 2) {
                    reader.readByte();
                    reader.readInt();
                    reader.skip(reader.readShort() + 18);
                }
                slot = mySlot;
            }
            i++;
            mySlot = slot;
        }
        reader.setPosition(start);
        for (int u = 0; u < count; u++) {
            byte type = reader.readByte();
            if (type == 0) {
                byte slot = reader.readByte();
                int id = reader.readInt();
                String name = reader.readString();
                boolean sameSide;
                // Same side when both slots are in 1-6 or both above 6: with mySlot 8, slot 3 is
                // an enemy and slot 11 an ally; watching flips the result.
                if (slot < 7 && mySlot < 7 || slot > 6 && mySlot > 6) {
                    sameSide = true;
                } else {
                    sameSide = false;
                }
                int modelId = reader.readUnsignedShort();
                BattleUnit unit = createUnit(id, slot, name, watching ? !sameSide : sameSide, type);
                unit.modelId = (short) modelId;
                unit.maxHp = reader.readInt();
                unit.hp = reader.readInt();
                unit.talkType = reader.readByte();
                // talkType 1 and 2 each show a fixed chat line on the unit.
                if (unit.talkType == 1) {
                    unit.showChat("\u6211\u662f\u5b9d\u5b9d\uff0c\u5feb\u5e26\u6211\u56de\u5bb6\u5427\u3002");
                } else if (unit.talkType == 2) {
                    unit.showChat("\u6b64\u5c71\u662f\u6211\u5f00\uff0c\u7559\u4e0b\u4e70\u8def\u8d22\u3002");
                }
            } else if (type == 1) {
                byte slot = reader.readByte();
                int id = reader.readInt();
                String name = reader.readString();
                int modelId = reader.readUnsignedShort();
                byte style = reader.readByte();
                byte altStyle = reader.readByte();
                byte grade = reader.readByte();
                int maxHp = reader.readInt();
                int hp = reader.readInt();
                int maxMp = reader.readInt();
                int mp = reader.readInt();
                boolean sameSide;
                if (slot < 7 && mySlot < 7 || slot > 6 && mySlot > 6) {
                    sameSide = true;
                } else {
                    sameSide = false;
                }
                if (watching) {
                    if (sameSide) {
                        sameSide = false;
                    } else {
                        sameSide = true;
                    }
                }
                BattleUnit unit = createUnit(id, slot, name, sameSide, type);
                unit.modelId = (short) modelId;
                unit.style = style;
                if (altStyle == 0) {
                    unit.altStyle = false;
                } else {
                    unit.altStyle = true;
                }
                // Player units take HP through setHp, while pets and monsters get the fields set
                // directly.
                unit.setHp(maxHp, hp);
                unit.mp = mp;
                unit.maxMp = maxMp;
                unit.grade = grade;
            } else if (type == 2) {
                byte slot = reader.readByte();
                int id = reader.readInt();
                String name = reader.readString();
                int modelId = reader.readUnsignedShort();
                int maxHp = reader.readInt();
                int hp = reader.readInt();
                int maxMp = reader.readInt();
                int mp = reader.readInt();
                boolean sameSide;
                if (slot < 7 && mySlot < 7 || slot > 6 && mySlot > 6) {
                    sameSide = true;
                } else {
                    sameSide = false;
                }
                if (watching) {
                    if (sameSide) {
                        sameSide = false;
                    } else {
                        sameSide = true;
                    }
                }
                BattleUnit unit = createUnit(id, slot, name, sameSide, type);
                unit.modelId = (short) modelId;
                unit.hp = hp;
                unit.maxHp = maxHp;
                unit.mp = mp;
                unit.maxMp = maxMp;
            }
        }
    }

    /**
     * Runs update, then input for the state: during waiting and playback only the shortcuts, and
     * only in the listed menu states; in state 3 handleInput when playing, or mail, watch exit and
     * chat when watching.
     */
    public void handleKeys(boolean watching) {
        update(watching);
        switch (battleState) {
            case 2:
            case 4:
            case 5:
            case 6:
                if (menuState != 1 && menuState != 2 && menuState != 4 && menuState != 3 && menuState != 6) {
                    break;
                }
                handleForcePress(watching);
                break;
            case 3:
                {
                    if (!watching) {
                        handleInput();
                        break;
                    }
                    GameEngine.getPlayer();
                    if (isMailPressed() && watching) {
                        cursorIndex = 11;
                        Tools.log("battle Handle req go mail !!");
                        openMail();
                        break;
                    }
                    if (isWatchPressed() && watching) {
                        cursorIndex = 8;
                        finished = true;
                        battleState = 7;
                        tickCounter = 0;
                        game.sendRefresh2();
                        Tools.log("battle Handle req end watch !!");
                        break;
                    }
                    if (isChatPressed() && watching) {
                        cursorIndex = 10;
                        Tools.log("battle Handle req chat !!");
                        openChat();
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Ends the battle from outside: the result state starts at once only from states 5 and 3.
     */
    public void endBattle() {
        finished = true;
        if (battleState == 5 || battleState == 3) {
            battleState = 7;
            tickCounter = 0;
        }
    }

    /**
     * Clears canAct for the unit; startRound gives it back at the next round.
     */
    public void markActed(int unitId) {
        int index = findUnitIndex(unitId);
        if (index != -1) {
            if (index < 6) {
                allyUnits[index].canAct = false;
            } else {
                enemyUnits[index - 6].canAct = false;
            }
        }
    }

    public void load() {
        loadResources();
    }

    /**
     * During playback and between actions (states 6 and 4) the unit is only flagged removed, and
     * the next startRound drops it; in other states its slot is emptied at once.
     */
    public void removeUnit(int unitId) {
        int index = findUnitIndex(unitId);
        if (battleState != 6 && battleState != 4) {
            if (index != -1) {
                if (index < 6) {
                    allyUnits[index] = null;
                } else {
                    enemyUnits[index - 6] = null;
                }
            }
        } else {
            findUnitById(unitId).removed = true;
        }
    }

    /**
     * Drops image references and releases each effect widget that exists; visible becomes false.
     */
    public void release() {
        menuBgImage = null;
        menuBgImage1 = null;
        menuBgImage2 = null;
        menuBgImage3 = null;
        battleBg = null;
        numberImage = null;
        winImage = null;
        loseImage = null;
        rageImage = null;
        bt2Image = null;
        bt3Image = null;
        iconImage1 = null;
        iconImage2 = null;
        iconImage3 = null;
        iconImage4 = null;
        visible = false;
        battleThread = null;
        actorIds = null;
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                frames[i].release();
                frames[i] = null;
            }
        }
        frames = null;
        if (hitEffectAlt != null) {
            hitEffectAlt.release();
            hitEffectAlt = null;
        }
        if (healEffect != null) {
            healEffect.release();
            healEffect = null;
        }
        if (callEffect != null) {
            callEffect.release();
            callEffect = null;
        }
        if (hitEffect != null) {
            hitEffect.release();
            hitEffect = null;
        }
        if (catchEffect != null) {
            catchEffect.release();
            catchEffect = null;
        }
        if (castEffect != null) {
            castEffect.release();
            castEffect = null;
        }
        if (dieEffect != null) {
            dieEffect.release();
            dieEffect = null;
        }
    }
}
