package unnamed;

/**
 * The open trade (state 34, opened by the trade reply sub-type 4): what the partner offers, up to
 * five item slots (as sub-type 5 reports them: status, kind, bag cell and count of each), a sum of
 * money, and whether the partner has confirmed; then the hero's money (its row opens the amount
 * form 28, the offer goes out on 53 sub 5) and its step: confirm (53 sub 6), then, once the
 * partner has confirmed too, trade (53 sub 7). Back cancels the trade (53 sub 3).
 */
public class TradeWindow extends RowPanel implements InputTarget {
    private final int[][] slots = new int[5][];
    private int money;
    private boolean confirmed;
    private int myMoney;
    /** 0 offering, 1 confirmed, 2 traded (waiting for the result). */
    private int myStep;

    public TradeWindow(GameEngine game, String partner) {
        super(game);
        title = "\u4ea4\u6613 " + partner;
        setRows(new String[] { "\u5bf9\u65b9\u7269\u54c1" }, new String[slots.length + 3][]);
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

    /** The rows are rebuilt in place, so the list keeps its selection. */
    private void build() {
        for (int i = 0; i < slots.length; i++) {
            cells[i] = slots[i] == null ? new String[] { "-" }
                    : new String[] { "[" + slots[i][0] + "] " + slots[i][1], "x" + slots[i][2] };
        }
        cells[slots.length] = new String[] { "\u94f6\u4e24", Integer.toString(money), confirmed ? "\u5bf9\u65b9\u5df2\u786e\u8ba4" : "" };
        cells[slots.length + 1] = new String[] { "\u6211\u65b9\u94f6\u4e24", Integer.toString(myMoney) };
        cells[slots.length + 2] = new String[] { myStep == 0 ? "\u786e\u8ba4"
                : myStep == 1 && confirmed ? "\u4ea4\u6613" : "\u7b49\u5f85\u5bf9\u65b9" };
    }

    protected void onSelect(int index) {
        if (index == slots.length + 1 && myStep == 0) {
            game.inputTarget = this;
            game.sendHeartbeat(28);
        } else if (index == slots.length + 2 && myStep == 0) {
            myStep = 1;
            game.sendRequestMode6();
        } else if (index == slots.length + 2 && myStep == 1 && confirmed) {
            myStep = 2;
            game.sendRequestMode7();
        }
        build();
    }

    public boolean update() {
        if (super.update()) {
            game.sendRequestMode3();
            return true;
        }
        return false;
    }

    /** The money the hero offers, typed into form 28. */
    public void applyAmount(int amount) {
        myMoney = amount;
        game.sendSetPair(amount);
        build();
    }

    /** The trade opens only the amount form. */
    public void applyText(String text) {
    }

    public void applyName(String name) {
    }
}
