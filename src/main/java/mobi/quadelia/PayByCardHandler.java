/*
 * Drives the pay-by-card screen from messages: code 9 fills and shows the card list once the cards
 * are loaded, successWhat shows the last charge, and failWhat offers the refresh button. It relies
 * on static helpers of AccountPayByCardActivity for the click listener, the last-card lookup and
 * the delayed send.
 */
package mobi.quadelia;

import android.os.Handler;
import android.os.Message;

// Referenced classes of package mobi.quadelia:
//            AccountPayByCardActivity

final class PayByCardHandler extends Handler
{

    public final void handleMessage(Message message)
    {
        super.handleMessage(message);
        if (message.what == 9)
        {
            activity.cardList.setVisibility(0);
            activity.cardList.setSelector(R.drawable.j7_articlelist_selector_background);
            AccountPayByCardActivity.setCardItemClickListener(activity);
            activity.cardList.setAdapter(new PayCardListAdapter(activity, activity.context, activity.cardItems));
            activity.loadingDialog.dismiss();
            // findLastChargeCard runs before hasSelectedCard is read, so any selection it makes is
            // seen by the check below.
            AccountPayByCardActivity.findLastChargeCard(activity, activity.cardItems);
            // With a card already selected, successWhat is sent after delayTime; that
            // code is handled in the next branch.
            if (activity.hasSelectedCard)
                AccountPayByCardActivity.sendDelayedMessage(activity, activity.successWhat, activity.delayTime);
        } else
        if (message.what == activity.successWhat)
            AccountPayByCardActivity.showLastCharge(activity);
        else
        if (message.what == activity.failWhat)
        {
            // On failure the refresh button is shown so the user can reload; the dialog is
            // dismissed only if it exists and is still showing.
            activity.refreshButton.setVisibility(0);
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing())
                activity.loadingDialog.dismiss();
            return;
        }
    }

    PayByCardHandler(AccountPayByCardActivity accountpaybycardactivity)
    {
        super();
        activity = accountpaybycardactivity;
    }

    final AccountPayByCardActivity activity;
}
