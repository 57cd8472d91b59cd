package unnamed;

/**
 * The guild task window (帮派任务), fed by the panel packet while the guild page is active:
 * string title, byte count, then one string per task. requestPending is set while the list has
 * been asked for. showDialog asks a yes/no question; a yes to action 2 (leaving the guild) sends
 * the leave request.
 */
public class BangTask extends RowPanel {
    public boolean requestPending;
    private int action;

    public BangTask(GameEngine game) {
        super(game);
    }

    public void load(PacketReader packet) {
        requestPending = false;
        title = packet.readString();
        int count = packet.readByte();
        String[][] rows = new String[count][];
        for (int i = 0; i < count; i++) {
            rows[i] = new String[] { packet.readString() };
        }
        setRows(new String[0], rows);
    }

    public void reset() {
        requestPending = false;
        setRows(new String[0], new String[0][]);
    }

    public void showDialog(String message, int action) {
        this.action = action;
        showMessage(message);
    }

    @Override
    protected void onDialogClosed(boolean confirmed) {
        if (confirmed && action == 2) {
            game.sendRetire();
        }
        action = 0;
    }
}
