package unnamed;

/**
 * The prompt over the map (not a network class): a question, a notice, a text to type, or the
 * contact details the server sends. While it is up, isFinished polls the shared dialog and, once
 * the player answers, gives true with the answer in code: 2 yes, 1 no. The quit question (type 7)
 * quits on yes; a text prompt opens the input form on yes.
 */
public class PacketSender {
    public int code;
    private int type;
    private int id;
    private boolean wantsInput;
    private final GameEngine game;

    public PacketSender(GameEngine game) {
        this.game = game;
    }

    /** A question of kind type (trade, duel, team, guild, PK, quit...) from player id. */
    public void show(int type, int id, String text) {
        this.type = type;
        this.id = id;
        wantsInput = false;
        DialogPanel.getInstance().showMessage(text);
    }

    public void showText(String text) {
        show(0, 0, text);
    }

    /** Asks for a text: after yes the input form opens with this prompt. */
    public void setInput(String prompt) {
        show(0, 0, prompt);
        wantsInput = true;
    }

    /** A server question with its code; the rest of the packet is not part of the prompt. */
    public void send(byte code, String text, PacketReader packet) {
        show(code, 0, text);
    }

    /** The contact details: name, phone, QQ, web address, and a line the prompt leaves out. */
    public void sendStrings(String name, String phone, String qq, String url, String unused) {
        show(0, 0, name + "|" + phone + "|QQ:" + qq + "|" + url);
    }

    public boolean isFinished() {
        Choice c = DialogPanel.getInstance().handleEvent(MainCanvas.getInstance().eventCode);
        if (c.type != 2 && c.type != 1) {
            return false;
        }
        code = c.type;
        if (id != 0) {
            answer(code == 2 ? 1 : 0);
        }
        if (code == 2) {
            if (type == 7) {
                MainCanvas.getInstance().stopGame();
            } else if (wantsInput) {
                MainCanvas.getInstance().openInputPage(32);
            }
        }
        return true;
    }

    /**
     * The answer (1 yes, 0 no) to another player's request goes back with its id: on the
     * request's command under selector 1 (trade 53, duel 33, PK 32), or on the team's 29 under the
     * team event that asked (4 a join request, 6 an invitation).
     */
    private void answer(int yes) {
        if (type == 1) {
            game.sendMove(yes, id);
        } else if (type == 2) {
            game.sendPairCommandE(yes, id);
        } else if (type == 4) {
            game.sendPairCommandH(yes, id);
        } else if (type == 5) {
            game.sendPairCommandG(yes, id);
        } else if (type == 8) {
            game.sendPairCommandC(yes, id);
        }
    }

    public void draw(Graphics g) {
        DialogPanel.getInstance().draw(g);
    }
}
