/*
 * Holds the card icon, name and badge views of one pay-card row; PayCardListAdapter fills these
 * fields at inflation and reuses them through the row tag.
 */
package mobi.quadelia;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * 充值卡列表项视图
 *
 */
public final class PayCardViewHolder { 
	
	final AccountPayByCardActivity activity;
	
	/** 卡种图标 */
	public ImageView cardIcon;
	/** 充值卡名称 */
	public TextView cardName;
	/** 推荐、热门 图标 */
	public ImageView typeIcon;


	public PayCardViewHolder(AccountPayByCardActivity activity)
	{
		this.activity = activity;
	}

}
