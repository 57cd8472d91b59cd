package unnamed;

/**
 * The recharge page (游戏充值): shows the account and the range of amounts given by configure;
 * its amount row (and confirm while no amount is chosen) opens the number form 28 for the amount,
 * any other row the card form for its card type, whose number and password it sends with that
 * amount (send). readResult reads the charge reply as the engine does when no page is open (status byte; on success with SDK payment the order id,
 * success byte and amount go to the payment) and shows the outcome.
 */
public class ChargePanel extends Messenger implements InputTarget {
    private final int cardType;
    private String account = "";
    private String range = "";
    private int low;
    private int high;
    private int amount;

    public ChargePanel(GameEngine game, int cardType) {
        super(game, cardType);
        this.cardType = cardType;
        closable = true;
        title = "\u6e38\u620f\u5145\u503c";
    }

    /**
     * The card form's number and password (RechargeDialog -> MainCanvas.connectAccount ->
     * GameEngine.sendMessage while this page is the engine's dialog): the recharge request 84 of
     * this card type for the amount chosen on the page (the card's face value, as its tip asks).
     */
    @Override
    public void send(String card, String password) {
        GameEngine.sendFormPacket(cardType, card, password, amount);
    }

    /** The account the money goes to. */
    public void configure(String account, int accountType) {
        this.account = account;
        show();
    }

    /** The amounts a card may carry. */
    public void configure(int low, int high) {
        this.low = low;
        this.high = high;
        range = low + "-" + high;
        show();
    }

    private void show() {
        setRows(new String[0], new String[][] {
                { "\u5145\u503c\u8d26\u53f7", account },
                { "\u5145\u503c\u91d1\u989d", range, amount > 0 ? Integer.toString(amount) : null } });
    }

    public void readResult(PacketReader packet) {
        if (packet.readByte() == 1) {
            if (MainCanvas.altWorldMode) {
                int orderId = packet.readInt();
                boolean success = packet.readByte() == 1;
                short amount = packet.readShort();
                util.MainMidlet.requestPayment(orderId, amount, success);
            }
            showMessage("\u5df2\u63d0\u4ea4\uff01\u7a0d\u540e\u60a8\u5c06\u6536\u5230\u5145\u503c\u662f\u5426\u6210\u529f\u7684\u901a\u77e5\u3002");
        } else {
            showMessage("\u5145\u503c\u5931\u8d25\uff01");
        }
    }

    @Override
    protected void onSelect(int index) {
        if (index == 1 || amount == 0) {
            game.inputTarget = this;
            game.sendHeartbeat(28);
        } else {
            game.sendTick(cardType);
        }
    }

    /** The amount typed into form 28, taken when it lies in the page's range. */
    public void applyAmount(int amount) {
        if (amount >= low && amount <= high) {
            this.amount = amount;
        }
        show();
    }

    public void applyText(String text) {
    }

    public void applyName(String name) {
    }
}
