/*
 * Plain data record for one game entry on the platform; all fields are public and set directly,
 * with no checks.
 */
package mobi.quadelia.info;

/**
 * 平台上的一款游戏（推荐、分类等列表的一项）
 */
public class AppInfo {
	public int id;
	public String name;
	public String iconUrl;
	public String developer;
	public int heat;
	public String category;
	public String mainPicUrl;
	public String appUrl;
	public String createTime;
	public int size;
	public String description;
	public int players;
	public String version;
	public String packageName;
	public String shareContent;
}
