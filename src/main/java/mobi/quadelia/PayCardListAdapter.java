/*
 * Supplies the rows of the pay-card list from a list of PayCard objects. It inflates
 * j7_paycard_list_cell only for new views and keeps the three child views in a PayCardViewHolder
 * tag. Each bind sets the card name and icon and uses the card type to choose the badge. getItem
 * and getItemId return fixed values, and PayCardItemClickListener reads cards from the activity's
 * cardItems rather than through the adapter.
 */
package mobi.quadelia;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import mobi.quadelia.model.PayCard;

/**
 * 卡片充值列表数据适配器
 */
final class PayCardListAdapter extends BaseAdapter
{
    
    final AccountPayByCardActivity activity;
    
    private LayoutInflater inflater;

    /**
     * An untyped list whose elements are cast to PayCard in getView; an element of another type
     * throws ClassCastException when its row is shown.
     */
    private List items;

    private Context context;
    
    /**
     * 构造函数。
     * 
     * @param activity
     * @param c
     * @param list
     */
    public PayCardListAdapter(AccountPayByCardActivity activity, Context c, List list)
    {
        super();
        this.activity = activity;
        this.context = c;
        inflater = LayoutInflater.from(context);
        items = list;
    }

    /**
     * 获取列表项的个数。
     */
    public int getCount()
    {
        return items.size();
    }

    /**
     * 获取列表项值对应的对象。
     */
    public Object getItem(int position)
    {
        return null;
    }

    /**
     * 获取列表项值对应的id。
     */
    public long getItemId(int position)
    {
        return 0;
    }

    /**
     * 获取列表项视图。
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PayCardViewHolder holder = null;
        if (convertView == null)
        {
            holder = new PayCardViewHolder(activity);
                
            // Inflated with a null parent, so layout parameters from the cell's root are not
            // resolved against the ListView.
            convertView = inflater.inflate(R.layout.j7_paycard_list_cell, null);
            holder.cardIcon = (ImageView) convertView.findViewById(R.id.j7_img_card);
            holder.cardName = (TextView) convertView.findViewById(R.id.j7_txt_cardname);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.j7_img_type);

            convertView.setTag(holder);

        }
        else
        {
            holder = (PayCardViewHolder) convertView.getTag();
        }
        
        PayCard item = (PayCard) items.get(position);
                
        holder.cardName.setText(item.getName());
        holder.cardIcon.setImageResource(item.getIcon());
        // Visibility is set in every branch because rows are recycled: a type-1 card hides the
        // badge, types 2 and 3 show the recommend or hot drawable, and any other type only makes
        // the badge visible without setting an image of its own.
        if(item.getType() == 1){
        	holder.typeIcon.setVisibility(View.GONE);
        }else if(item.getType() == 2){
        	holder.typeIcon.setVisibility(View.VISIBLE);
        	holder.typeIcon.setImageResource(R.drawable.j7_recommand);        	
        }else if(item.getType() == 3){
        	holder.typeIcon.setVisibility(View.VISIBLE);
        	holder.typeIcon.setImageResource(R.drawable.j7_hot);        	
        }else{
        	holder.typeIcon.setVisibility(View.VISIBLE);
        }

        return convertView;
    }
}
