package unnamed;

/**
 * A kind of Connection (UrlConnection is one); it adds no members.
 */
public interface ContentConnection extends Connection {
}
