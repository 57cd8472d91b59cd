package unnamed;

/**
 * What the trade partner offers while a trade is open: up to five item slots (as the trade reply
 * sub-type 5 reports them: status, kind, bag cell and count of each), a sum of money, and
 * whether the partner has confirmed.
 */
public class TradeWindow extends RowPanel {
    private final int[][] slots = new int[5][];
    private int money;
    private boolean confirmed;

    public TradeWindow(GameEngine game) {
        super(game);
        title = "\u4ea4\u6613";
        build();
    }

    public void setItem(byte status, byte kind, byte cell, short count, byte slot) {
        if (slot >= 0 && slot < slots.length) {
            slots[slot] = status == 0 ? null : new int[] { kind, cell, count };
        }
        build();
    }

    public void setMoney(int money) {
        this.money = money;
        build();
    }

    public void confirm() {
        confirmed = true;
        build();
    }

    private void build() {
        String[][] rows = new String[slots.length + 2][];
        for (int i = 0; i < slots.length; i++) {
            rows[i] = slots[i] == null ? new String[] { "-" }
                    : new String[] { "[" + slots[i][0] + "] " + slots[i][1], "x" + slots[i][2] };
        }
        rows[slots.length] = new String[] { "\u94f6\u4e24", Integer.toString(money) };
        rows[slots.length + 1] = new String[] { confirmed ? "\u5bf9\u65b9\u5df2\u786e\u8ba4" : "" };
        setRows(new String[] { "\u5bf9\u65b9\u7269\u54c1" }, rows);
    }
}
