/*
 * Parses the pay-card list from the server response and fills the activity's cardItems with
 * PayCard objects. The money type, spType and type come from the response. The cardId selects an
 * index into the activity's local arrays, which supply the name, limits, formats and icon. After a
 * full parse, sendMessage is called with 9; on a JSON error or a null response it is called with
 * failWhat instead.
 */
package mobi.quadelia;

import android.widget.Toast;

import mobi.quadelia.model.PayCard;
import mobi.quadelia.net.TextLoadListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取网络数据
 * 
 * 
 */
final class PayCardLoadListener implements TextLoadListener
{
    final AccountPayByCardActivity activity;
    
    PayCardLoadListener(AccountPayByCardActivity activity)
    {
        this.activity = activity;
    }

    public void textLoaded(String text)
    {
	    if (text != null) 
	    {
	        try 
	        {
		        JSONObject json = new JSONObject( text );
		        JSONObject data = json.getJSONObject("data");
		        JSONArray array = data.getJSONArray("list");
		        // cardCount holds the raw entry count and bounds the loop; entries that are
		        // skipped still count toward it.
		        activity.cardCount = array.length();
	        	for ( int i = 0; i < activity.cardCount; i++) 
	        	{
	        		JSONObject obj = array.getJSONObject(i);
	            	
	        		// 跳过类型为4的渠道
	            	if (obj.getInt("type") != 4) 
	            	{
	            		// cardId is 1-based in the response: cardId 3 reads index 2 of cardNames,
	            		// the limit and format arrays, and iconArray. An index equal to or above
	            		// cardNames.length adds no card.
	            		int iconPos = obj.getInt("cardId") - 1;
		            	if ( iconPos < activity.cardNames.length )
		            	{
		            		PayCard card = new PayCard();
		    	            card.setMoneyType(obj.getString("moneyType"));
		    	            card.setSpType(obj.getString("spType"));
		    	            card.setType(obj.getInt("type"));
		    	            // The stored cardId is the zero-based index, not the server's value.
		    	            card.setCardId(iconPos);
		    	            card.setName(activity.cardNames[iconPos]);
		    	            card.setNoLimit(activity.cardNumLimits[iconPos]);
		    	            card.setPwdLimit(activity.cardPwdLimits[iconPos]);
		    	            card.setNumFormat(activity.cardNumFormats[iconPos]);
		    	            card.setPwdFormat(activity.cardPwdFormats[iconPos]);
		    	            card.setIcon(activity.iconArray.getResourceId(iconPos, 0));
		    	            activity.cardItems.add(card);
		            	}
	            	}
	        	}
	        	
	        	// Sent only after every card is added. A JSON error drops the cards and sends failWhat.
	        	AccountPayByCardActivity.sendMessage(activity, 9);
	        	
		        } 
		        catch (JSONException e) 
		        {
			        e.printStackTrace();
			        // Clearing removes cards added before the failing entry, so a failed parse
			        // leaves no partial list.
			        activity.cardItems.clear();
			        AccountPayByCardActivity.sendMessage(activity, activity.failWhat);
		        }
	        } 
	        else 
	        {
	            AccountPayByCardActivity.sendMessage(activity, activity.failWhat);
	            
	            // A null text is treated as a network failure and is also shown to the user as a
	            // short toast.
	            Toast.makeText(activity.context, activity.getString(R.string.j7_network_error), Toast.LENGTH_SHORT).show();
	        }
	        
	    }
}
