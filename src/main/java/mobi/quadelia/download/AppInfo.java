/*
 * Plain data record for one entry in the download list; every field is public and read or set
 * directly, with no checks or logic.
 */
package mobi.quadelia.download;

/**
 * 下载/已装游戏的记录，对应AppDatabase中的一行
 */
public class AppInfo {
	public int id;
	public String name;
	/** 版本名 */
	public String version;
	/** 安装包字节数 */
	public int size;
	/** 1 已下载, 2 下载中, 3 已安装, 4 可更新 */
	public int state;
	public int grade;
	public int heat;
	public String iconUrl;
	public String apkUrl;
	/** 安装包在本机的路径 */
	public String apkName;
	public String packageName;
	public String shareContent;
	public String shareUrl;
}
