/*
 * Builds the battle chat form: a text input limited to ten characters above a list of preset
 * phrases. The confirm command stores either the typed text or the selected phrase in
 * Inventory.chatText. Both confirm and back close the page through the navigator with code 31.
 */
package unnamed;

/**
 * 战斗聊天预设短语界面
 */
public class ChatPanel extends Form implements CommandListener {

	/**短语列表 */
	private static String[] quickPhrases = {"快点","给我加血","给我加蓝","大家好","我离开一会儿","我下线了，再见!","你够狠，小子","你太差了"};
	
	TextInput inputField = null;
	PhraseList phraseList;
	MenuCommand cancelButton;
	MenuCommand sendButton;
	MenuCommand backButton;
	MainCanvas navigator;

	public ChatPanel(MainCanvas navigator) {
		super("");
		this.navigator = navigator;
		setCommandListener(this);
		initComponents();
	}

	private void initComponents() {
		setTitle("战斗聊天");
		inputField = new TextInput("输入内容(10个字符以内):", "", 10, 2048);
		append(inputField);
		phraseList = new PhraseList("常用短语", 4);
		for (int i = 0; i < quickPhrases.length; i++) {
			phraseList.add(quickPhrases[i], null);
		}
		append(phraseList);
		// Command types 1 and 7 are passed to MenuCommand as given, and only the back and send
		// commands are added to the form.
		this.backButton = new MenuCommand("返回", 1, 1);
		this.sendButton = new MenuCommand("确定", 7, 1);
		addCommand(sendButton);
		addCommand(backButton);
	}

	@Override
	public void onCommand(MenuCommand command, CommandMenu menu) {
		if (command == sendButton) {
			String text = inputField.getText();
			int pk = phraseList.getSelectedIndex();
			// Typed text wins; only an empty input falls back to the phrase at the list's selected
			// index.
			if(text.length() > 0) {
				//将聊天内容写入Inventory
				Inventory.chatText = text;
				navigator.closeActivePage(31);
			} else {
				//将值写入Inventory
				Inventory.chatText = quickPhrases[pk];
				navigator.closeActivePage(31);
			}			
		} else if (command == backButton) {
			navigator.closeActivePage(31);
		} else if (command == cancelButton) {

		}
	}
}
