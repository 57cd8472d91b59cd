/*
 * Handles a tap on a card in the pay-card list. It takes the card at that position in the
 * activity's cardItems and opens a charge form for it. The form class is chosen from the spType
 * prefix before any comma, the card details go in a Bundle, and isLastChargemode is false, so no
 * previous amount is sent.
 */
package mobi.quadelia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import mobi.quadelia.model.PayCard;
import mobi.quadelia.util.AppUtils;

/**
 * 列表项被单击
 * 
 * 
 */
final class PayCardItemClickListener implements AdapterView.OnItemClickListener
{
    final AccountPayByCardActivity activity;
    
    PayCardItemClickListener(AccountPayByCardActivity activity)
    {
        this.activity = activity;
    }
    
    public void onItemClick(AdapterView a, View v, int position, long id)
    {
        // Positions index cardItems directly, one to one, so the list must not add a header row
        // ahead of the cards.
        PayCard card = (PayCard) activity.cardItems.get(position);
        
        if (!AppUtils.isFastClick(activity.lastClickTime, System.currentTimeMillis()))
        {
        	activity.lastClickTime = System.currentTimeMillis();
        
	        String spType = card.getSpType();
	        // The same prefix rule as the charge button applies: a value that starts with MO9
	        // followed by a comma selects the same form as MO9 alone.
	        if ( spType.indexOf(",") != -1 )
	        {
	        	spType = spType.substring( 0, spType.indexOf(",") );
	        }
	        
	        Intent intent;
	        if ( spType.equals("AP") || spType.equals("MO9") )
	        {
	        	intent = new Intent(activity, ChargeAlipayFormByUserActivity.class);	// 支付宝充值
	        }
	        else
	        {
	        	intent = new Intent(activity, ChargeFormByUserActivity.class);
	        }
	        
	        Bundle bundle = new Bundle();
	        bundle.putString("moneyType", card.getMoneyType());
	        bundle.putString("spType", card.getSpType());
	        bundle.putString("name", card.getName());
	        bundle.putInt("imgIcon", card.getIcon());
	        bundle.putInt("cardId", card.getCardId());
	        bundle.putString("cardNoFormat", card.getNumFormat());
	        bundle.putString("cardPwdFormat", card.getPwdFormat());
	        bundle.putInt("cardNoLimit", card.getNoLimit());
	        bundle.putInt("cardPwdLimit", card.getPwdLimit());
	        // False marks a fresh charge started from the list, as opposed to the button path,
	        // which sets true and adds lastChargeAmount.
	        bundle.putBoolean("isLastChargemode", false);	        
	        intent.putExtras(bundle);
	        activity.startActivity(intent);
        
        }
    }
    
}
