package mobi.quadelia;

import android.widget.TextView;

import mobi.quadelia.account.LoginListener;

/**
 * Result of the login started on AccountHomeActivity: closes the progress dialog, then on success
 * leaves the screen (SDK login) or shows the account; on failure shows the server's message.
 */
final class AccountChangeHandler implements LoginListener {
	final AccountHomeActivity activity;

	AccountChangeHandler(AccountHomeActivity activity) {
		this.activity = activity;
	}

	public final void login(boolean loggedIn, String msg) {
		if (activity.loginDialog != null && activity.loginDialog.isShowing()) {
			activity.loginDialog.dismiss();
		}
		if (loggedIn) {
			if (activity.sdkLogin) {
				activity.finish();
			} else {
				activity.showLoggedInView();
			}
		} else {
			TextView loginFail = (TextView) activity.findViewById(R.id.j7_login_fail);
			if (loginFail != null) {
				loginFail.setText(msg);
			}
			activity.postResultMessage(activity.pwdErrorWhat, msg);
		}
	}

	public final void logout(boolean loggedOut) {
	}
}
