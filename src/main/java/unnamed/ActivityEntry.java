package unnamed;

/** One activity row: its name, time text, the place of its NPC and its state (5 = over). */
public class ActivityEntry {
    public String name;
    public String text;
    public AwardInfo award;
    public byte state;

    public ActivityEntry(ActivityPanel panel) {
    }
}
