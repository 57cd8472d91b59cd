/*
 * Builds a one-field form for writing a letter: to the game administrator, to a player by id or
 * name, or as a complaint about staff member reportId. The single TextInput has the recipient in
 * its label and the letter body as its text, which getContent returns. Send calls submitComplaint
 * on the owning MainCanvas, which can read the recipient and content back. Complaints are limited
 * to one per minute through the shared owner.elapsedTime.
 */
package unnamed;

public class MailWindow extends Form implements CommandListener {
    private MainCanvas owner;
    private String recipientName;
    private int recipientId;
    private MenuCommand sendButton;
    private MenuCommand backButton;
    private MenuCommand emojiButton;
    private TextLabel hintLabel;
    private TextInput recipientInput = null;
    /**
     * Stays -1 unless the complaint constructor sets it; it picks the complaint hint and turns on
     * the once-a-minute limit.
     */
    private int reportId = -1;

    public MailWindow(MainCanvas canvas) {
        super("");
        this.owner = canvas;
        this.recipientId = 0;
        this.recipientName = null;
        setCommandListener(this);
        buildUi();
    }

    public MailWindow(MainCanvas canvas, int index) {
        super("");
        this.reportId = index;
        this.owner = canvas;
        this.recipientId = 0;
        this.recipientName = null;
        setCommandListener(this);
        buildUi();
    }

    public MailWindow(MainCanvas canvas, int playerId, String playerName) {
        super("");
        this.owner = canvas;
        this.recipientName = playerName;
        this.recipientId = playerId;
        setCommandListener(this);
        buildUi();
    }

    private void buildUi() {
        setTitle("发送信件");
        hintLabel = new TextLabel(null, "输入内容(50个字符以内)");
        // Only with neither name nor id does the label name the administrator and the hint switch
        // to the complaint or feedback text. Addressing a player keeps the short length hint.
        if (recipientName == null) {
            if (recipientId == 0) {
                recipientInput = new TextInput("收信人:游戏管理员", "", 50, 2048);
                hintLabel = null;
                if (reportId != -1) {
                    hintLabel = new TextLabel(null, "输入内容(50个字符以内)\n\n（您要投诉的是客服0" + reportId + "，请将您投诉的原因告诉我们，谢谢您的配合，祝您游戏愉快！60秒内不能再次投诉。）");
                }
                else {
                    hintLabel = new TextLabel(null, "输入内容(50个字符以内)\n\n（可提交对于游戏的一切意见和建议，您遇到的错误代码、功能设置、游戏规则、充值等问题。我们会在1-2个工作日内回复您，请保持信箱未满状态，谢谢。）");
                }
            } else {
                recipientInput = new TextInput("收信人:" + recipientId, "", 50, 2048);
            }
        } else {
            recipientInput = new TextInput("收信人:" + recipientName, "", 50, 2048);
        }
        append(recipientInput);
        append(hintLabel);
        emojiButton = new MenuCommand("加入表情", 7, 1);
        backButton = new MenuCommand("返回", 1, 1);
        sendButton = new MenuCommand("发送", 7, 1);
        addCommand(sendButton);
        addCommand(emojiButton);
        addCommand(backButton);
    }

    public void appendEmoji(int emojiId) {
        String emojiStr = "[#" + emojiId + "]";
        try {
            // The emoji code goes in at the caret; a failing insert is only printed.
            recipientInput.insertText(emojiStr, recipientInput.getCaretPos());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCommand(MenuCommand cmd, CommandMenu menu) {
        if (cmd == sendButton) {
            if (reportId != -1) {
                // Complaints may only be sent once per minute
                long l = (System.currentTimeMillis() - owner.elapsedTime) / 1000L;
                if (l <= 60L) {
                    owner.getPlayer().showDialog("请一分钟后再提交！");
                    owner.closeActivePage(0);
                    return;
                }
                else {
                    owner.elapsedTime = System.currentTimeMillis();
                }
            }
            // Ordinary letters reach the same call with reportId -1.
            owner.submitComplaint(reportId);
        } else if (cmd == backButton) {
            owner.closeActivePage(0);
        } else if (cmd == emojiButton) {
            owner.resumeAfterLoad();
        }
    }

    public int getRecipientId() {
        return this.recipientId;
    }

    public String getRecipientName() {
        return this.recipientName;
    }

    public String getContent() {
        return this.recipientInput.getText();
    }

}
