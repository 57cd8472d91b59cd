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
        activity.amount = activity.amounts[i];
        activity.payCardType = activity.payCardTypes[i];
        activity.selectedAmountIndex = i;
        activity.sendAmountMessage(activity.amountMessageWhat, activity.amount);
        dialoginterface.dismiss();
    }
}
