/*
 * Fills the registration form with generated credentials once the quick registration text arrives,
 * after closing the waiting dialog.
 */
package mobi.quadelia;

import java.util.Random;

import mobi.quadelia.account.TextListener;

// Referenced classes of package mobi.quadelia:
//            RegisterActivity

final class QuickRegListener
    implements TextListener
{

    public final void onText(String s)
    {
        if (activity.quickRegDialog != null && activity.quickRegDialog.isShowing())
            activity.quickRegDialog.dismiss();
        if (s.length() > 0)
        {
            // The prefix counter is incremented and saved before use, so each non-empty reply gets
            // a new number; with no stored value the first prefix is 2, and a stored 3 with reply
            // "abc" gives username "4abc".
            int i = 1 + activity.getSharedPreferences("egame_preference", 0).getInt("quickRegPrefix", 1);
            activity.getSharedPreferences("egame_preference", 0).edit().putInt("quickRegPrefix", i).commit();
            String s1 = (new StringBuilder(String.valueOf(i))).append(s).toString();
            activity.usernameInput.setText(s1);
        } else
        {
            // An empty reply falls back to "lq" plus a random int, which may be negative, as in
            // "lq-57".
            String s2 = (new StringBuilder("lq")).append((new Random()).nextInt()).toString();
            activity.usernameInput.setText(s2);
        }
        activity.passwordInput.setText("123456");
    }

    QuickRegListener(RegisterActivity registeractivity)
    {
        super();
        activity = registeractivity;
    }

    final RegisterActivity activity;
}
