package unnamed;

/**
 * The page (state 28) listing the hero's named entries the server sends with the list reply:
 * player.names, with player.labels and player.values beside them. panel is its list; the engine
 * updates its count when a new list arrives, and the page rebuilds its rows from the hero. A
 * confirmed row sends its name (141, sendNameOfIndex).
 */
public class ChatScreen extends RowPanel {
    public ListBox panel;
    private String[] shown;

    public ChatScreen(GameEngine game) {
        super(game);
    }

    public void open() {
        shown = null;
        syncRows();
    }

    @Override
    void syncRows() {
        PlayerData player = GameEngine.getPlayer();
        if (player.names != shown) {
            shown = player.names;
            int n = shown == null ? 0 : shown.length;
            String[][] rows = new String[n][];
            for (int i = 0; i < n; i++) {
                rows[i] = new String[] { shown[i],
                        player.labels != null && i < player.labels.length ? player.labels[i] : "",
                        player.values != null && i < player.values.length && player.values[i] >= 0
                                ? Integer.toString(player.values[i]) : "" };
            }
            setRows(new String[0], rows);
            panel = list;
        }
    }

    @Override
    protected void onSelect(int index) {
        game.sendNameOfIndex(index);
    }
}
