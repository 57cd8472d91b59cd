package unnamed;

/** An element of an EntryGroup; the group only keeps and counts them. */
public class GroupEntry {
}
