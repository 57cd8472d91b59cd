/*
 * Plain bean for one recharge channel: name, amounts, channel codes, card-number and password
 * formats, input limits and icon, behind getters and setters. The setters store values exactly as
 * given. The comma lists and format strings stay unparsed, and nothing checks the type range or
 * that cardId is a valid index.
 */
package mobi.quadelia.model;

/**
 * 充值渠道（充值卡类型）
 */
public class PayCard {
	/** 可选面额，逗号分隔，如 "10,30,50" */
	private String moneyType;
	/** 渠道代码，逗号分隔，如 "AP,MO9" */
	private String spType;
	/** 1 普通，2 推荐，3 热门，4 隐藏 */
	private int type;
	/** 本地数组下标（从 0 开始） */
	private int cardId;
	private String name;
	private int noLimit;
	private int pwdLimit;
	/** 卡号分组格式，如 "444" */
	private String numFormat;
	/**
	 * Password counterpart of numFormat, also stored unparsed.
	 */
	private String pwdFormat;
	/** 图标资源 id */
	private int icon;

	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public String getSpType() {
		return spType;
	}

	public void setSpType(String spType) {
		this.spType = spType;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCardId() {
		return cardId;
	}

	public void setCardId(int cardId) {
		this.cardId = cardId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getNoLimit() {
		return noLimit;
	}

	public void setNoLimit(int noLimit) {
		this.noLimit = noLimit;
	}

	public int getPwdLimit() {
		return pwdLimit;
	}

	public void setPwdLimit(int pwdLimit) {
		this.pwdLimit = pwdLimit;
	}

	public String getNumFormat() {
		return numFormat;
	}

	public void setNumFormat(String numFormat) {
		this.numFormat = numFormat;
	}

	public String getPwdFormat() {
		return pwdFormat;
	}

	public void setPwdFormat(String pwdFormat) {
		this.pwdFormat = pwdFormat;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
