/*
 * Starts a charge form for the activity's currently selected card when the charge button is
 * tapped, prefilled with the last charged amount. The card's spType chooses between two form
 * activities. The card's money type, name, icon, id, number and password formats and limits are
 * passed in a Bundle, and isLastChargemode is set to true.
 */
package mobi.quadelia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mobi.quadelia.util.AppUtils;

final class PayCardChargeClickListener implements View.OnClickListener
{
    final AccountPayByCardActivity activity;
    
    PayCardChargeClickListener(AccountPayByCardActivity activity)
    {
        this.activity = activity;
    }
    
    public void onClick(View v)
    {
        // A tap inside the fast-click window after the previous one is ignored. lastClickTime is shared
        // with the list item listener.
        if (!AppUtils.isFastClick(activity.lastClickTime, System.currentTimeMillis()))
        {
            activity.lastClickTime = System.currentTimeMillis();
        
        	// Only the part of spType before the first comma decides the form: a value such as
        	// "AP,X" is treated as "AP", while a value without a comma is used whole.
        	String spType = activity.selectedCard.getSpType();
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
	        bundle.putString("moneyType", activity.selectedCard.getMoneyType());
	        // The full spType, including any text after a comma, is passed on, not the trimmed
	        // prefix used to choose the form.
	        bundle.putString("spType", activity.selectedCard.getSpType());
	        bundle.putString("name", activity.selectedCard.getName());
	        bundle.putInt("imgIcon", activity.selectedCard.getIcon());
	        bundle.putInt("cardId", activity.selectedCard.getCardId());
	        bundle.putString("cardNoFormat", activity.selectedCard.getNumFormat());
	        bundle.putString("cardPwdFormat", activity.selectedCard.getPwdFormat());
	        bundle.putInt("cardNoLimit", activity.selectedCard.getNoLimit());
	        bundle.putInt("cardPwdLimit", activity.selectedCard.getPwdLimit());
	        // This amount is supplied only on this repeat-charge path; the list item path omits it
	        // and sets isLastChargemode to false.
	        bundle.putString( "lastChargeAmount", activity.lastAmount );
	        bundle.putBoolean("isLastChargemode", true);
	        
	        intent.putExtras(bundle);
	        activity.startActivity(intent);
        }
    }
    
}
