package unnamed;

/** One row of the team panel: a member as the team packets list it. */
public class TeamMember {
    public int playerId;
    public String name;
    public byte roleId;
    public int level;
    /** Team list: 1 while away; level list: how many of the 3 rounds are done. */
    public int status;
}
