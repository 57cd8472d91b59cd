/*
 * Plain data record for one installed app, with public fields only.
 */
package mobi.quadelia.model;

/**
 * 本机已安装的应用
 */
public class LocalApp {
	public String packageName;
	public String versionName;
	public int versionCode;
	/** 非系统（用户安装的）应用 */
	public boolean userApp;
}
