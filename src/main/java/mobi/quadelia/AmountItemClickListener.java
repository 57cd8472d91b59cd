/*
 * Handles a tap on a preset amount row. Check marks recorded in the activity's list are reset, the
 * tapped row's icon is checked, and the row's amount string and numeric label become the
 * activity's amount and index, so only one row shows as selected.
 */
package mobi.quadelia;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

/*
 * 点击列表中的项，收集数据，根据点击情况进行显示是否命中
 */

final class AmountItemClickListener
    implements android.widget.AdapterView.OnItemClickListener
{
    final ChargeAlipayFormByUserActivity activity;

    AmountItemClickListener(ChargeAlipayFormByUserActivity activity)
    {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l)
    {
        // With itemSelected cleared, AmountTextWatcher stops copying typed text into amount.
        activity.itemSelected = false;
        ChargeAlipayFormByUserActivity.resetIllegalAmount(activity);
        AmountViewHolder amountviewholder = new AmountViewHolder(activity, (byte)0);
        if (activity.list.size() != 0){
            for (Iterator iterator = activity.list.iterator(); iterator.hasNext();)
            {
                ImageView imageview3 = (ImageView)iterator.next();
                imageview3.setImageResource(R.drawable.j7_multi_check_1);
            }
            // A fresh list is started so the icons just unchecked are not reset again on the next
            // tap.
            activity.list = new ArrayList();
        }
        amountviewholder.radioText = (TextView)view.findViewById(R.id.j7_radio1);
        amountviewholder.checkIcon = (ImageView)view.findViewById(R.id.j7_image1);
        amountviewholder.checkIcon.setImageResource(R.drawable.j7_multi_check_2);
        activity.amount = (String)activity.data.get(i);
        String s = amountviewholder.radioText.getText().toString();
        // The label must parse as an integer or parseInt throws; AmountListAdapter compares each
        // row against this index when redrawing.
        activity.index = Integer.parseInt(s.substring(0, s.lastIndexOf("")));
        // The checked icon is recorded so the next selection can uncheck it.
        activity.list.add(amountviewholder.checkIcon);
    }
}
