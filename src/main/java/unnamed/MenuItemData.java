package unnamed;

/** <p>菜单项数据</p> */
class MenuItemData {
	String title;			//标题
	String subtitle;		//副标题
	String iconPath;		//菜单图标路径
	String tooltip;			//提示	
	String command;
	AwardInfo action;	//	动作

	/**
	 * Fixed at construction. The other fields are filled in afterwards.
	 */
	final ExitPanel owner;

	/** <p>构造菜单项数据</p> */
	MenuItemData(ExitPanel owner) {
		this.owner = owner;
	}
}
