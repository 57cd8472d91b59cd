package unnamed;

/**
 * One entry of the server list MainCanvas receives: display name, id, and the game host and port
 * the connection is pointed at when the entry is chosen.
 */
class CharInfo {
    final MainCanvas canvas;
    String name;
    String host;
    int port;
    int id;

    CharInfo(MainCanvas canvas) {
        this.canvas = canvas;
    }
}
