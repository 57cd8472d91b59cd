/*
 * Collects one piece of channel text in a form and hands it back through the static
 * Inventory.savedText before closing page 31. Text left there by an earlier confirm is put back
 * into the field when the window opens. Confirming or onReady stores the current text; return
 * clears it.
 */
package unnamed;

public class ChannelChatWindow extends Form implements CommandListener {
    MainCanvas owner;
    int mode;
    TextInput inputField = null;
    TextLabel descriptionLabel;

    MenuCommand prevButton;
    MenuCommand confirmButton;
    MenuCommand returnButton;
    MenuCommand nextButton;

    public ChannelChatWindow(MainCanvas canvas, int mode) {
        super("");
        this.owner = canvas;
        this.mode = mode;
        setCommandListener(this);
        buildUi();
        if (Inventory.savedText != null) {
            setInputText(Inventory.savedText);
        }
    }

    private void buildUi() {
        setTitle("频道信息");
        // Mode 2 limits the input to 10 characters; any other mode allows 50.
        if (mode == 2) {
            inputField = new TextInput("输入内容(10个字符以内):", "", 10, 2048);
        } else {
            inputField = new TextInput("输入内容(50个字符以内):", "", 50, 2048);
        }
        inputField.setInputMode(1);
        append(inputField);
        descriptionLabel = new TextLabel(null, "世界频道发言需要间隔2分钟，发言一次需20体力值。");
        append(descriptionLabel);
        returnButton = new MenuCommand("返回", 1, 1);
        confirmButton = new MenuCommand("确定", 7, 1);
        addCommand(confirmButton);
        addCommand(returnButton);
    }

    @Override
    public void onCommand(MenuCommand cmd, CommandMenu menu) {
        if (cmd == confirmButton) {
            // Saved before closing, so the text outlives this form.
            Inventory.savedText = this.getInputText();
            owner.closeActivePage(31);
        } else if (cmd == returnButton) {
            // Clearing it means the next window opens with an empty field.
            Inventory.savedText = null;
            owner.closeActivePage(31);
        } else if (cmd == nextButton) {
            owner.resumeMainCanvas();
        }
        else if (cmd == prevButton) {
            owner.resetProtocol();
        }
    }

    public void setInputText(String txt) {
        if (txt != null) {
            inputField.setText(txt);
        }
    }

    @Override
    public void onReady() {
        Inventory.savedText = this.getInputText();
        owner.closeActivePage(31);
    }

    public String getInputText() {
        return inputField.getText();
    }
}
