/*
 * Opens the phone dialer with the service number from resources filled in; the user still has to
 * press call.
 */
package mobi.quadelia;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

// Referenced classes of package mobi.quadelia:
//            AccountHomeActivity

final class DialServiceClick
    implements android.view.View.OnClickListener
{

    public final void onClick(View view)
    {
        String s = activity.getResources().getString(R.string.j7_service_phone_number);
        // ACTION_DIAL, unlike ACTION_CALL, needs no call permission; the number is prefixed with
        // "tel:" to form the URI.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse((new StringBuilder("tel:")).append(s).toString()));
        activity.startActivity(intent);
    }

    DialServiceClick(AccountHomeActivity accounthomeactivity)
    {
        super();
        activity = accounthomeactivity;
    }

    final AccountHomeActivity activity;
}
