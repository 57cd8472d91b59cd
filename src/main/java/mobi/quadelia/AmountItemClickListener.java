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
        activity.ready = false;
        ChargeAlipayFormByUserActivity.access$1300(activity);
        AmountViewHolder amountviewholder = new AmountViewHolder(activity, (byte)0);
        if (activity.history.size() != 0){
            for (Iterator iterator = activity.history.iterator(); iterator.hasNext();)
            {
                ImageView imageview3 = (ImageView)iterator.next();
                imageview3.setImageResource(R.drawable.j7_multi_check_1);
            }
            activity.history = new ArrayList();
        }
        amountviewholder.radioText = (TextView)view.findViewById(R.id.j7_radio1);
        amountviewholder.checkIcon = (ImageView)view.findViewById(R.id.j7_image1);
        amountviewholder.checkIcon.setImageResource(R.drawable.j7_multi_check_2);
        activity.amount = (String)activity.moneyList.get(i);
        String s = amountviewholder.radioText.getText().toString();
        activity.selectedIndex = Integer.parseInt(s.substring(0, s.indexOf("")));
        activity.history.add(amountviewholder.checkIcon);
    }
}
