package unnamed;

/** A player near the hero, as listed by the nearby-players packet. */
public class NearbyEntry {
    public int playerId;
    /** The player's name. */
    public String id;
    public int level;

    public NearbyEntry(int playerId, String name) {
        this.playerId = playerId;
        this.id = name;
    }
}
