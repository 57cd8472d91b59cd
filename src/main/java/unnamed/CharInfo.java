package unnamed;

/**
 * One entry of the server list MainCanvas receives: display name, game host and port, the group
 * the server belongs to, and the ids and status the list packets carry. The chosen entry gives
 * the address the game connection is pointed at.
 */
class CharInfo {
    final MainCanvas canvas;
    String name;
    String host;
    String address;
    int port;
    int groupId;
    int id;
    int serverId;
    int status;

    CharInfo(MainCanvas canvas) {
        this.canvas = canvas;
    }
}
