package unnamed;

/**
 * A walking team: members[0] is the leader, the others follow in order. PlayerEntity creates it
 * (startChain), adds followers and removes itself when it leaves; count is the number of members.
 */
public class PlayerChain {
    /** A team has at most five players. */
    static final int CAPACITY = 5;
    public PlayerEntity[] members = new PlayerEntity[CAPACITY];
    public int count;

    /** Appends at the end; a full chain ignores further members, as does one already in it. */
    public void add(PlayerEntity member) {
        if (count >= CAPACITY) {
            return;
        }
        for (int i = 0; i < count; i++) {
            if (members[i] == member) {
                return;
            }
        }
        members[count++] = member;
    }

    /** Removes the member and closes the gap, so the followers keep their order. */
    public void remove(PlayerEntity member) {
        for (int i = 0; i < count; i++) {
            if (members[i] == member) {
                for (int k = i; k < count - 1; k++) {
                    members[k] = members[k + 1];
                }
                members[--count] = null;
                return;
            }
        }
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            members[i] = null;
        }
        count = 0;
    }
}
