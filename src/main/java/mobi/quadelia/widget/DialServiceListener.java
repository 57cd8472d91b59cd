/*
 * Opens the phone dialer with the number from the j7_service_phone_number string resource, for the
 * detail button in the service bar's popup.
 */
package mobi.quadelia.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import mobi.quadelia.R;

final class DialServiceListener implements View.OnClickListener {
    final CustomServiceBar serviceBar;

    DialServiceListener(CustomServiceBar customServiceBar) {
        this.serviceBar = customServiceBar;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        String string = this.serviceBar.getResources().getString(R.string.j7_service_phone_number);
        // ACTION_DIAL only fills in the number in the dialer; the user still has to place the
        // call.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + string));
        this.serviceBar.context.startActivity(intent);
    }
}
