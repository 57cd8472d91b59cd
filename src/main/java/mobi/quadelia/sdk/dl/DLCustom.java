/*
 * String constants for the dl channel: its custom type value and a login check type name.
 */
package mobi.quadelia.sdk.dl;

/**
 * dl 常量设置
 * 
 * 
 */
public class DLCustom {
	// dl为自定义渠道识别码
	public static final String DL = "dl";
	public static final String TYPE_DL_USER_LOGIN_VALID = "dlUserLoginValid";
}
