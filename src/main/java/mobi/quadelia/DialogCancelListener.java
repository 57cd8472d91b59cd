/*
 * Treats cancelling the dialog like pressing Back on the owning activity.
 */
package mobi.quadelia;

import android.app.Activity;
import android.content.DialogInterface;

public final class DialogCancelListener
    implements android.content.DialogInterface.OnCancelListener
{

    Activity activity;

    public DialogCancelListener(Activity activity)
    {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog)
    {
        // 4 is KEYCODE_BACK, sent with a null event.
        activity.onKeyDown(4, null);
    }
}
