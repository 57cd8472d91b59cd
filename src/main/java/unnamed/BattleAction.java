package unnamed;

/**
 * One action of a battle round as BattleScreen.readActions decodes it: the actor's slot, the
 * action kind (1 attack, 2 skill, 3 item, 5 summon, 8 catch, 10/11 repeat skills, 14 reinforcements,
 * and others that carry only a result), and per target the slot, hit flag, values, counters, the
 * extra effect and the guard damage. Units summoned by the action ride along in units.
 */
class BattleAction {
    byte actorId;
    byte kind;
    short skillId;
    byte targetCount;
    byte[] targets;
    byte[] hits;
    byte hitType;
    byte hitCount;
    byte comboMode;
    int[] values;
    byte[] counters;
    byte[] extraTypes;
    int[] extraValues;
    int[] guardValues;
    int mpCost;
    byte result;
    String message;
    byte unitCount;
    BattleUnit[] units;
}
