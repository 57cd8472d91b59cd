/*
 * When the user confirms, posts a result message under the activity's defaultWhat code; a declined
 * confirmation does nothing.
 */
package mobi.quadelia;

import mobi.quadelia.widget.ConfirmListener;

final class AccountRefreshListener implements ConfirmListener {
    AccountRefreshListener(AccountHomeActivity activity) {
        this.activity = activity;
    }

    final AccountHomeActivity activity;
    public final void onConfirmed(boolean ok) {
        if (ok)
            activity.postResultMessage(activity.defaultWhat, "");
    }
}
