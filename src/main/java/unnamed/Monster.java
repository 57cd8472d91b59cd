package unnamed;

/**
 * A resource file the client has asked the server for and is waiting on. When the reply with the
 * same name arrives, MainCanvas hands it the file bytes through loadData.
 */
class Monster {
    private final String name;
    private byte[] data;

    Monster(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Keeps a copy of len bytes from off. */
    public void loadData(byte[] bytes, int off, int len) {
        data = new byte[len];
        System.arraycopy(bytes, off, data, 0, len);
    }
}
