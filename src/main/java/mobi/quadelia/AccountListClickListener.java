/*
 * Fills the password field with the stored value for the account name at a tapped list position.
 */
package mobi.quadelia;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.List;

final  class AccountListClickListener implements AdapterView.OnItemClickListener {

	final AccountHomeActivity activity;

	AccountListClickListener(AccountHomeActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView parent, View view, int position,
			long id) {
		EditText password = (EditText) activity.findViewById(R.id.j7_pwd_input);
		// Position indexes this list directly, so the list view must show names in the same order.
		List<String> accNames = activity.accountService.getUserNameList();
		password.setText(activity.accountService.readEncrypted(accNames.get(position)));
	}

}
