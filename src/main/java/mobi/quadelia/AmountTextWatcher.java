/*
 * Validates each edit of the free-entry amount field. Text that is negative, unparsable, signed,
 * spaced or malformed around its point is replaced by the last accepted value kept in note;
 * acceptable text becomes the new note. A whole part above 99999 sets paymentStarted, which shows
 * maxMoneyView. Otherwise, if the free-entry row is selected, note becomes the activity's amount.
 */
package mobi.quadelia;

import android.text.Editable;
import android.text.TextWatcher;

final class AmountTextWatcher
    implements TextWatcher
{

    final AmountListAdapter adapter;

    private final AmountViewHolder holder;

    AmountTextWatcher(AmountListAdapter amountlistadapter, AmountViewHolder amountviewholder1)
    {
        adapter = amountlistadapter;
        holder = amountviewholder1;
    }

    public final void afterTextChanged(Editable editable)
    {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // Cleared first so only the current text can raise it again.
        adapter.activity.paymentStarted = false;
        ChargeAlipayFormByUserActivity.resetIllegalAmount(adapter.activity);
        String s = (new StringBuilder(String.valueOf(charsequence.toString()))).toString();
        boolean flag;
        // Negative numbers, unparsable text and signs or spaces are rejected
        try
        {
            // Double.parseDouble accepts text such as " 5" or "+5", hence the extra character
            // scan.
            flag = Double.parseDouble(s) < 0.0D;
            for (char c : s.toCharArray())
            {
                if (c == ' ' || c == '+' || c == '-')
                    flag = true;
            }
        }
        catch (Exception exception)
        {
            flag = true;
        }
        if (!"".equals(s))
        {
            if (s.indexOf(".") != -1)
            {
                int l = 0;
                for (char c1 : s.toCharArray())
                {
                    if (c1 == '.')
                        l++;
                }
                if (flag)
                {
                    // Putting note back fires this watcher again, so the restored text is
                    // validated in turn.
                    holder.amountEdit.setText(adapter.activity.note);
                }
                else
                if (s.substring(1 + s.indexOf(".")).length() > 2)
                {
                    // More than two decimals revert: "1.234" is replaced while "1.23" is kept.
                    holder.amountEdit.setText(adapter.activity.note);
                }
                else
                if (l > 1)
                    holder.amountEdit.setText(adapter.activity.note);
                else
                if (s.toCharArray()[0] == '.')
                {
                    // A leading point such as ".5" reverts even though it parses.
                    holder.amountEdit.setText(adapter.activity.note);
                }
                else
                {
                    // Only the whole part is limited: "100000.5" has 100000 > 99999, so it sets
                    // paymentStarted yet is still kept as note.
                    if (Integer.parseInt(s.substring(0, s.indexOf("."))) > 99999)
                        adapter.activity.paymentStarted = true;
                    adapter.activity.note = s;
                }
            } else
            if (flag)
            {
                holder.amountEdit.setText(adapter.activity.note);
            } else
            {
                if (Integer.parseInt(s) > 99999)
                    adapter.activity.paymentStarted = true;
                adapter.activity.note = s;
            }
        } else
        {
            adapter.activity.note = "";
        }
        if (adapter.activity.paymentStarted)
        {
            holder.maxMoneyView.setVisibility(0);
            // While paymentStarted is set, a selected free-entry row leaves the activity's amount
            // cleared.
            if (adapter.activity.itemSelected)
                adapter.activity.amount = "";
            return;
        }
        holder.maxMoneyView.setVisibility(4);
        if (adapter.activity.itemSelected)
        {
            adapter.activity.amount = adapter.activity.note;
            return;
        } else
        {
            return;
        }
    }
}
