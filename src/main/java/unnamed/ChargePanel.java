package unnamed;

/**
 * The recharge page (游戏充值): shows the account and the range of amounts given by configure
 * and, on confirm, opens the card form for its card type, whose number and password it sends
 * (send). readResult reads the charge reply as the engine does when no page is open (status byte; on success with SDK payment the order id,
 * success byte and amount go to the payment) and shows the outcome.
 */
public class ChargePanel extends Messenger {
    private final int cardType;
    private String account = "";
    private String range = "";

    public ChargePanel(GameEngine game, int cardType) {
        super(game, cardType);
        this.cardType = cardType;
        closable = true;
        title = "\u6e38\u620f\u5145\u503c";
    }

    /**
     * The card form's number and password (RechargeDialog -> MainCanvas.connectAccount ->
     * GameEngine.sendMessage while this page is the engine's dialog): the recharge request 84 of
     * this card type; the card carries its own value, so none is given.
     */
    @Override
    public void send(String card, String password) {
        GameEngine.sendFormPacket(cardType, card, password, 0);
    }

    /** The account the money goes to. */
    public void configure(String account, int accountType) {
        this.account = account;
        show();
    }

    /** The amounts a card may carry. */
    public void configure(int low, int high) {
        range = low + "-" + high;
        show();
    }

    private void show() {
        setRows(new String[0], new String[][] {
                { "\u5145\u503c\u8d26\u53f7", account },
                { "\u5145\u503c\u91d1\u989d", range } });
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
        game.sendTick(cardType);
    }
}
