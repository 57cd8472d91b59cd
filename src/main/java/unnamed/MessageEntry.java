package unnamed;

/** An element of a MessageList; the list only keeps and counts them. */
public class MessageEntry {
}
