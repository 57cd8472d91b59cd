/*
 * Holds the views of one amount-list row so AmountListAdapter and the click listeners can reach
 * its label, check icon, amount field, recharge button and maxMoneyView.
 */
package mobi.quadelia;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

final class AmountViewHolder
{

    public EditText amountEdit;
    public ImageView checkIcon;
    public TextView maxMoneyView;
    public Button rechargeButton;
    public TextView radioText;
    final ChargeAlipayFormByUserActivity activity;

    private AmountViewHolder(ChargeAlipayFormByUserActivity chargealipayformbyuseractivity)
    {
        activity = chargealipayformbyuseractivity;
    }

    /**
     * The byte argument is unused and only selects this package-visible constructor over the
     * private one.
     */
    AmountViewHolder(ChargeAlipayFormByUserActivity chargealipayformbyuseractivity, byte byte0)
    {
        this(chargealipayformbyuseractivity);
    }
}
