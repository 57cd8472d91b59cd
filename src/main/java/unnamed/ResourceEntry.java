package unnamed;

/** One name of the player list the engine reads into its ResourceLoader. */
public class ResourceEntry {
    public String name;
}
