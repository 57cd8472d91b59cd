/*
 * Handles the card charge form's choice dialog. The picked position i takes the matching entries
 * of tmputil and spTypes as amount and sp, stores i as index, and posts the amount under func, the
 * code BalanceHandler reacts to.
 */
package mobi.quadelia;

import android.content.DialogInterface;

final class ChannelChoiceListener
    implements android.content.DialogInterface.OnClickListener
{

    final ChargeFormByUserActivity activity;

    ChannelChoiceListener(ChargeFormByUserActivity chargeformbyuseractivity)
    {
        activity = chargeformbyuseractivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        // tmputil and spTypes must have an entry at every offered position.
        activity.amount = activity.tmputil[i];
        activity.sp = activity.spTypes[i];
        activity.index = i;
        activity.sendAmountMessage(activity.func, activity.amount);
        dialoginterface.dismiss();
    }
}
