/*
 * Adapter for the Alipay amount list, where each item string picks the row kind. "0" is a
 * free-entry row with an amount field, "button" is the recharge button row, and any other value is
 * a preset amount shown as text. The row whose number equals the activity's index is drawn checked
 * and joins the activity's list of checked icons, which the click listeners clear.
 */
package mobi.quadelia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

final class AmountListAdapter extends BaseAdapter
{
    final ChargeAlipayFormByUserActivity activity;
    private Context context;
    private LayoutInflater inflater;
    private List items;

    public AmountListAdapter(ChargeAlipayFormByUserActivity activity, Context context, List list)
    {
        this.activity = activity;

        this.context = context;
        inflater = LayoutInflater.from(context);
        items = list;
    }

    public final int getCount()
    {
        return items.size();
    }

    /**
     * Returns no item and id 0; getView reads the backing list directly.
     */
    public final Object getItem(int i)
    {
        return null;
    }

    public final long getItemId(int i)
    {
        return 0L;
    }

    public final View getView(int position, View view, ViewGroup viewgroup){
        AmountViewHolder amountviewholder = new AmountViewHolder(activity, (byte)0);
        // convertView is ignored, so every call inflates a new row and recycled views are never
        // reused.
        view = inflater.inflate(R.layout.j7_alipay_list_cell, null);
        amountviewholder.radioText = (TextView)view.findViewById(R.id.j7_radio1);
        amountviewholder.checkIcon = (ImageView)view.findViewById(R.id.j7_image1);
        amountviewholder.amountEdit = (EditText)view.findViewById(R.id.j7_editText);
        amountviewholder.rechargeButton = (Button)view.findViewById(R.id.j7_recharge_amount);
        amountviewholder.maxMoneyView = (TextView)view.findViewById(R.id.j7_max_money);
        view.setTag(amountviewholder);

        if (((String)items.get(position)).equals("0"))
        {
            amountviewholder.radioText.setVisibility(4);
            amountviewholder.amountEdit.setVisibility(0);
            // A typed amount kept in note is put back after a redraw. maxMoneyView reappears while
            // paymentStarted is set, which AmountTextWatcher does for whole parts above 99999.
            if (!"".equals(activity.note))
            {
                if (activity.paymentStarted)
                    amountviewholder.maxMoneyView.setVisibility(0);
                amountviewholder.amountEdit.setText(activity.note);
            }
            // The check icon selects this free-entry row, and the watcher validates each edit of
            // its field.
            amountviewholder.checkIcon.setOnClickListener(new CheckIconClickListener(this, amountviewholder));
            amountviewholder.amountEdit.addTextChangedListener(new AmountTextWatcher(this, amountviewholder));
            amountviewholder.amountEdit.requestFocus();
            activity.getWindow().setSoftInputMode(3);
        }else{
            if (((String)items.get(position)).equals("button"))
            {
                amountviewholder.radioText.setVisibility(4);
                amountviewholder.rechargeButton.setVisibility(0);
                amountviewholder.rechargeButton.setOnClickListener(new RechargeButtonClickListener(this));
            }
            else
                amountviewholder.radioText.setText((new StringBuilder(String.valueOf((String)items.get(position)))).append("").toString());
        }
        // Non-button items must parse as integers here or parseInt throws. The "0" row is checked
        // when index is 0, which CheckIconClickListener sets.
        if (!((String)items.get(position)).equals("button") && Integer.parseInt((String)items.get(position)) == activity.index)
        {
            amountviewholder.checkIcon.setImageResource(R.drawable.j7_multi_check_2);
            // Each checked icon is recorded so a later selection can reset it.
            activity.list.add(amountviewholder.checkIcon);
        }
        return view;
    }
}
