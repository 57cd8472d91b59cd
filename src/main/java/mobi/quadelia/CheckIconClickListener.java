/*
 * Selects the free-entry amount row when its check icon is tapped. Earlier check marks in the
 * activity's list are reset and the list replaced, then this row's icon is checked and recorded.
 */
package mobi.quadelia;

import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

final class CheckIconClickListener
    implements android.view.View.OnClickListener
{

    final AmountListAdapter adapter;

    private final AmountViewHolder holder;

    CheckIconClickListener(AmountListAdapter amountlistadapter, AmountViewHolder amountviewholder1)
    {
        adapter = amountlistadapter;
        holder = amountviewholder1;
    }

    public final void onClick(View view)
    {
        ChargeAlipayFormByUserActivity.resetIllegalAmount(adapter.activity);
        if (adapter.activity.list.size() != 0)
        {
            for (Iterator iterator = adapter.activity.list.iterator(); iterator.hasNext();)
            {
                ImageView imageview = (ImageView)iterator.next();
                imageview.setImageResource(R.drawable.j7_multi_check_1);
            }
            adapter.activity.list = new ArrayList();
        }
        // Index 0 matches the "0" item, so AmountListAdapter redraws this row as checked.
        adapter.activity.index = 0;
        adapter.activity.amount = adapter.activity.note;
        // With itemSelected set, AmountTextWatcher keeps amount in step with each later valid
        // entry.
        adapter.activity.itemSelected = true;
        holder.checkIcon.setImageResource(R.drawable.j7_multi_check_2);
        adapter.activity.list.add(holder.checkIcon);
    }
}
