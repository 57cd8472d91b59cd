/*
 * A clickable text span on the check-stand screen that opens AccountPayByCardActivity when tapped,
 * passing no extras.
 */
package mobi.quadelia;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

final class CardPayLinkSpan
    extends ClickableSpan
{

    final CheckStandActivity activity;

    CardPayLinkSpan(CheckStandActivity checkstandactivity)
    {
        activity = checkstandactivity;
    }

    public final void onClick(View view)
    {
        Intent intent = new Intent(activity, AccountPayByCardActivity.class);
        activity.startActivity(intent);
    }
}
